/*
 * Static helpers for the music app adapters: stripCommandWords and isMusicCommand work on
 * recognized speech, parseDurationSeconds turns a spoken hour/minute/second phrase into seconds,
 * and the rest go home, check installed packages or look up a singer name in a cached list.
 * stripCommandWords and findSingerName are static synchronized, so they share the class lock and
 * never run at once. No state is kept between calls.
 */
package com.android.music;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.utils.WordsUtils;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;

public abstract class MusicUtils {

	/**
	 * Runs the text through a fixed chain of WordsUtils removals, each taking the previous result,
	 * so order matters: 请播放 is handled before 播放. Returns whatever remains.
	 */
	public static synchronized String stripCommandWords(String text) {
		text = WordsUtils.deleteSpecialWordAndBefore(text, "唱一首");
		text = WordsUtils.deleteSpecialWordAndBefore(text, "点一首");
		text = WordsUtils.deleteSpecialWordAndBefore(text, "点一曲");
		text = WordsUtils.deleteSpecialWordAndBefore(text, "来一首");
		text = WordsUtils.deleteStartWords(text, "点首");
		text = WordsUtils.deleteStartWords(text, "我想听");
		text = WordsUtils.deleteStartWords(text, "我要听");
		text = WordsUtils.deleteStartWords(text, "我想唱");
		text = WordsUtils.deleteStartWords(text, "我要唱");
		text = WordsUtils.deleteStartWords(text, "点个");
		text = WordsUtils.deleteStartWords(text, "我要点");
		text = WordsUtils.deleteStartWords(text, "帮我点");
		text = WordsUtils.deleteStartWords(text, "请播放");
		text = WordsUtils.deleteStartWords(text, "播放");
		text = WordsUtils.deleteStartWords(text, "来首");
		text = WordsUtils.deleteSpecialWord(text, "立即唱");
		text = WordsUtils.deleteSpecialWord(text, "现在唱");
		text = WordsUtils.deleteStartWords(text, "搜索");
		text = WordsUtils.deleteStartWords(text, "查找");
		return text;
	}
	
	public static boolean isMusicCommand(String text) {
		// Brand names are matched in the upper-cased copy, so "qq音乐" is found as "QQ音乐". The text
		// must be non-null.
		String upper = text.toUpperCase();
		// English keywords are lower case, so they are matched against the lower-cased text
		String lower = text.toLowerCase();
		// && binds tighter than ||, so the bracketed group needs one of the endings together with
		// 我要, 我想, 打开 or 开始. Example: "我要唱歌" ends with 唱歌 and returns true, while "open music now"
		// returns false because only the ending is tested.
		return upper.contains("QQ音乐")
				|| upper.contains("酷狗音乐")
				|| upper.contains("唱哒K歌")
				|| lower.endsWith("spotify")
				|| upper.contains("当贝音乐")
				|| (upper.endsWith("唱歌") || upper.endsWith("K歌") || upper.endsWith("听歌") || upper.endsWith("听音乐"))
						&& (upper.contains("我要") || upper.contains("我想") || upper.contains("打开") || upper.contains("开始"))
				|| lower.endsWith("open music") 
				|| lower.endsWith("play music") 
				|| lower.endsWith("play song") 
				|| upper.endsWith("唱歌")
				|| upper.endsWith("K歌")
				|| upper.endsWith("听歌") 
				|| upper.endsWith("KTV") 
				|| upper.endsWith("听音乐");
	}

	/**
	 * Result is hours*3600 + minutes*60 + seconds, and a unit counts only when 小时, 分 or 秒 appears,
	 * so text with none of them gives 0. Example: if the hour part converts to 1 and the minute
	 * part to 30, the result is 3600 + 1800 = 5400.
	 */
	public static long parseDurationSeconds(String str) {
		long result = 0;
		String tmpStr = WordsUtils.replaceSpecialWord(str, "两", "二");
		String hourStr = "", minuteStr = "", secondStr = "";
		if (tmpStr.contains("小时")) {
			hourStr = WordsUtils.getSpecialWordAndBefore(tmpStr, "小时");
			// The hour part is removed before 分 is searched, and the minute part before 秒, so each
			// unit is read from the text after the previous one.
			tmpStr = WordsUtils.deleteSpecialWordAndBefore(tmpStr, "小时");
		}
		if (tmpStr.contains("分")) {
			minuteStr = WordsUtils.getSpecialWordAndBefore(tmpStr, "分");
			tmpStr = WordsUtils.deleteSpecialWordAndBefore(tmpStr, "分");
		}
		if (tmpStr.contains("秒")) {
			secondStr = WordsUtils.getSpecialWordAndBefore(tmpStr, "秒");
		}
		if (!TextUtils.isEmpty(hourStr)) {
			hourStr = BaseUtils.getChineseNumberString(hourStr);
			result += BaseUtils.chineseToNumber(hourStr) * 3600;
		}
		if (!TextUtils.isEmpty(minuteStr)) {
			minuteStr = BaseUtils.getChineseNumberString(minuteStr);
			result += BaseUtils.chineseToNumber(minuteStr) * 60;
		}
		if (!TextUtils.isEmpty(secondStr)) {
			secondStr = BaseUtils.getChineseNumberString(secondStr);
			result += BaseUtils.chineseToNumber(secondStr);
		}
		return result;
	}

	public static void goHome(final Context context) {
		BaseUtils.baseLaunchHome(context);
		BaseUtils.sendHomeActionToBehaviorService(context);
	}

	/**
	 * check app is installed or not, according to package name
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		// Null or empty names give false without asking PackageManager. Otherwise getPackageInfo
		// either returns or throws NameNotFoundException.
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}


	/**
	 * Rereads "singername" from the cache directory on every call and returns the longest
	 * non-empty line contained in the sentence. Example: with lines "AB" and "ABC" and a sentence
	 * containing "ABC", "ABC" wins, 3 over 2. On a tie the earlier line stays, because the test is
	 * strictly greater. Any exception, such as a missing file, yields "", and the result is never
	 * null.
	 */
	public static synchronized String findSingerName(Context context, String sentence) {
		String tmpString = null;
		int maxSingerNameLength = 0;
		final String singerNamePath = context.getCacheDir().getAbsolutePath() + File.separator;
		final String singerName = singerNamePath + "singername";
		try {
			List<String> lines = FileUtils.readLines(new File(singerName), "UTF-8");
			for (int idx = 0; idx < lines.size(); idx++) {
				String singer = lines.get(idx);
				if (!TextUtils.isEmpty(singer) && sentence.contains(singer)) {
					int len = singer.length();
					if (len > maxSingerNameLength) {
						maxSingerNameLength = len;
						tmpString = singer;
					}
				}
			}
		} catch (Exception e) {
		}
		if (tmpString == null) {
			tmpString = "";
		}
		return tmpString;
	}
}
