/*
 * Holds static helpers for voice music commands: checking a package install, stripping command
 * phrases, deciding whether text asks for music, going home, turning a spoken Chinese duration
 * into seconds, and finding a known singer name in text. The text helpers rely on WordsUtils and
 * BaseUtils for word removal and Chinese number conversion, and the class keeps no state.
 */
package app.music.control;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.utils.WordsUtils;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;

public abstract class MusicUtils {


	public static boolean isPackageInstalled(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}

		final PackageManager pm = context.getPackageManager();
		// getPackageInfo throws NameNotFoundException for an absent package, and that exception is
		// mapped to false.
		try {
			pm.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	public synchronized static String stripCommandWords(String paramString) {
		// Phrases are removed one after another from the running result. 请播放 is tried before 播放 so
		// the longer phrase is handled as a whole.
		paramString = WordsUtils.deleteSpecialWordAndBefore(paramString, "唱一首");
		paramString = WordsUtils.deleteSpecialWordAndBefore(paramString, "点一首");
		paramString = WordsUtils.deleteSpecialWordAndBefore(paramString, "点一曲");
		paramString = WordsUtils.deleteSpecialWordAndBefore(paramString, "来一首");
		paramString = WordsUtils.deleteStartWords(paramString, "点首");
		paramString = WordsUtils.deleteStartWords(paramString, "我想听");
		paramString = WordsUtils.deleteStartWords(paramString, "我要听");
		paramString = WordsUtils.deleteStartWords(paramString, "我想唱");
		paramString = WordsUtils.deleteStartWords(paramString, "我要唱");
		paramString = WordsUtils.deleteStartWords(paramString, "点个");
		paramString = WordsUtils.deleteStartWords(paramString, "我要点");
		paramString = WordsUtils.deleteStartWords(paramString, "帮我点");
		paramString = WordsUtils.deleteStartWords(paramString, "请播放");
		paramString = WordsUtils.deleteStartWords(paramString, "播放");
		paramString = WordsUtils.deleteStartWords(paramString, "来首");
		paramString = WordsUtils.deleteSpecialWord(paramString, "立即唱");
		paramString = WordsUtils.deleteSpecialWord(paramString, "现在唱");
		paramString = WordsUtils.deleteStartWords(paramString, "搜索");
		paramString = WordsUtils.deleteStartWords(paramString, "查找");

		return paramString;
	}

	public static boolean isMusicRequest(String paramString) {
		// Uppercasing lets the English phrases match in any case, and a null request throws
		// NullPointerException here. The result is true when an app name appears anywhere or the
		// text ends with a listed phrase; for example "play music" becomes PLAY MUSIC and matches.
		String str = paramString.toUpperCase();
		if ((str.contains("QQ音乐"))
				|| (str.contains("酷狗音乐"))
				|| (str.contains("唱哒K歌"))
				|| (str.endsWith("SPOTIFY"))
				|| (str.contains("当贝音乐")) || ((str.endsWith("唱歌"))
				|| (str.endsWith("K歌"))
				|| (str.endsWith("听歌")) || (str
					.endsWith("听音乐")))
				&& ((str.contains("我要"))
					|| (str.contains("我想"))
					|| (str.contains("打开")) || (str
					.contains("开始")))
				|| (str.endsWith("OPEN MUSIC"))
				|| (str.endsWith("PLAY MUSIC"))
				|| (str.endsWith("PLAY SONG"))
				|| (str.endsWith("唱歌"))
				|| (str.endsWith("K歌"))
				|| (str.endsWith("听歌"))
				|| (str.endsWith("KTV"))
				|| (str.endsWith("听音乐")))
		{
			return true;
		}
		return false;
	}

	public static void goHome(Context paramContext) {
		BaseUtils.baseLaunchHome(paramContext);
		BaseUtils.sendHomeActionToBehaviorService(paramContext);
	}

	/**
	 * 例如：2分30秒
	 */
	public static long parseDuration(String paramString) {
		// Returns seconds as hours × 3600 + minutes × 60 + seconds, and a missing unit adds
		// nothing. For example 2分30秒 gives 120 + 30 = 150 when the parts convert to 2 and 30. 两 is
		// first rewritten to 二 for the number conversion.
		paramString = WordsUtils.replaceSpecialWord(paramString, "两", "二");
		String str1 = "";
		String str2 = "";

		if (paramString.contains("小时")) {
			str1 = WordsUtils.getSpecialWordAndBefore(paramString, "小时");
			// Each unit and the text before it are cut off, so the minute search only sees what
			// follows 小时.
			paramString = WordsUtils.deleteSpecialWordAndBefore(paramString,
					"小时");

		}

		if (paramString.contains("分")) {
			str2 = WordsUtils.getSpecialWordAndBefore(paramString, "分");
			paramString = WordsUtils
					.deleteSpecialWordAndBefore(paramString, "分");
		}

		String str4 = "";
		if (paramString.contains("秒")) {
			str4 = WordsUtils.getSpecialWordAndBefore(paramString, "秒");
		}
		long l = 0L;
		if (!TextUtils.isEmpty(str1)) {
			l = 3600 * BaseUtils.chineseToNumber(BaseUtils
					.getChineseNumberString(str1));
		}

		if (!TextUtils.isEmpty(str2)) {
			l += 60 * BaseUtils.chineseToNumber(BaseUtils
					.getChineseNumberString(str2));
		}

		if (!TextUtils.isEmpty(str4)) {
			l += BaseUtils.chineseToNumber(BaseUtils
					.getChineseNumberString(str4));
		}

		return l;
	}


	public synchronized static String findSingerName(Context paramContext, String paramString) {
		// Reads the singername file in the app cache directory and returns the longest line that
		// the request contains. The strict comparison keeps the first of equal-length matches, and
		// a missing or unreadable file yields an empty string.
		String str1 = paramContext.getCacheDir().getAbsolutePath() + File.separator;
		String str2 = str1 + "singername";
		String result = "";

		try {
			List<String> lines = FileUtils.readLines(new File(str2), "UTF-8");
			String str3 = "";
			int i = 0;
			int j = 0;
			while (j < lines.size()) {
				str3 = lines.get(j);
				if (!TextUtils.isEmpty(str3)) {
					if (paramString.contains(str3)) {
						int k = str3.length();
						if (k > i) {
							result = str3;
							i = k;
						}
					}
				}
				j++;
			}
		} catch (Exception localException) {
		}
		return result;
	}
}
