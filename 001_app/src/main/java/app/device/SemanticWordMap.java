/*
 * Rewrites recognised text through a keyword table read from a file in the app cache directory.
 * getInstance creates the one shared instance under a class lock, its constructor fills wordsMap
 * via loadWordsMap, and replaceWithMapping then applies the first matching entry; nothing in the
 * class reloads the table afterwards.
 */
package app.device;

import android.content.Context;
import android.text.TextUtils;

import com.sellator.aispeech.utils.WordsUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class SemanticWordMap {
	
	/**
	 * Keeps the Context from the first getInstance call; contexts passed on later calls are
	 * ignored.
	 */
	private static SemanticWordMap instance;
	private HashMap wordsMap;
	private Context context;

	private SemanticWordMap(Context context) {
		this.context = context;
		wordsMap = new HashMap();
		loadWordsMap();
	}

	public static SemanticWordMap getInstance(Context context) {
		synchronized (SemanticWordMap.class) {
            if (instance == null) {
            	instance = new SemanticWordMap(context);
            }
        }
        return instance;
    }
	
	/**
	 * 从缓存目录加载语义关键词映射表（每行格式为 key:value）
	 */
	private void loadWordsMap() {
		wordsMap.clear();
		String path = context.getCacheDir().getAbsolutePath() + File.separator;
		try {
			File file = new File(path + "semantic_keyword_wordsmap");
			List<String> list = FileUtils.readLines(file, "UTF-8");
			for (int i=0; i<list.size(); i++) {
				String lineContent = list.get(i);
				if (TextUtils.isEmpty(lineContent)) {
					continue;
				}
				// Splitting at the first colon lets values contain colons: "tv:turn on:now" maps
				// "tv" to "turn on:now"; a repeated key keeps the value from its last line.
				String[] wordsArray = lineContent.split(":", 2);
				if(wordsArray == null || wordsArray.length < 2 || wordsArray[1].isEmpty()){
					continue;
				}
				wordsMap.put(wordsArray[0], wordsArray[1]);
			}
	    } catch (Exception e) {
	    }
	}
	
	
	/**
	 * 按映射表替换文本中的第一个匹配关键词；以 "=" 开头的键需整句匹配
	 * @param sentence 原始文本
	 * @return 处理后的文本，无匹配时返回原始文本，空输入返回 null
	 */
	public String replaceWithMapping(String sentence) {
		if (TextUtils.isEmpty(sentence)) {
			return null;
		}

		String lowerSentence = sentence.toLowerCase();
		String result = "";
		try {
			// HashMap iteration order is unspecified, so when several keys match the sentence,
			// which one wins is not fixed.
			Iterator iter = wordsMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String key = (String) entry.getKey();
				if (key.startsWith("=")) {
					if (lowerSentence.equalsIgnoreCase(WordsUtils.deleteStartWords(key, "="))) {
						result = (String) wordsMap.get(key);
						break;
					}
				} else {
					// Keys are matched against the lowercased sentence, so a key containing
					// uppercase letters never matches in this branch.
					if (lowerSentence.contains(key)) {
						result = WordsUtils.replaceSpecialWord(lowerSentence, key, (String) wordsMap.get(key));
						break;
					}
				}
			}
	    } catch (Exception e) {
	    }
		
		if (TextUtils.isEmpty(result)) {
			return sentence;
		} else {
			return result;
		}
	}
}
