package com.sellator.aispeech.utils;

import android.icu.text.Transliterator;
import android.text.TextUtils;

/**
 * Cuts spoken text around a word. The word is matched literally (no pattern), case-sensitive;
 * "before"/"after" count from its first occurrence. A null or empty text or word, or a word that
 * is not there, leaves the text as it is (getSpecialWordAndBefore then gives "").
 */
public class WordsUtils {

    private static Transliterator hanToLatin;

    private static boolean absent(String text, String word) {
        return TextUtils.isEmpty(text) || TextUtils.isEmpty(word) || !text.contains(word);
    }

    /** Removes every occurrence: ("我想看中央一套", "我想看") gives "中央一套". */
    public static String deleteSpecialWord(String text, String word) {
        return absent(text, word) ? text : text.replace(word, "");
    }

    /** Removes the word once, at the start only. */
    public static String deleteStartWords(String text, String word) {
        return absent(text, word) || !text.startsWith(word) ? text : text.substring(word.length());
    }

    /** Removes the word once, at the end only. */
    public static String deleteEndWords(String text, String word) {
        return absent(text, word) || !text.endsWith(word) ? text : text.substring(0, text.length() - word.length());
    }

    /** Keeps what follows the word: ("一小时二十分", "小时") gives "二十分". */
    public static String deleteSpecialWordAndBefore(String text, String word) {
        return absent(text, word) ? text : text.substring(text.indexOf(word) + word.length());
    }

    /** Keeps what precedes the word: ("第二行第三个", "行") gives "第二". */
    public static String deleteSpecialWordAndAfter(String text, String word) {
        return absent(text, word) ? text : text.substring(0, text.indexOf(word));
    }

    /** What deleteSpecialWordAndBefore removes: ("一小时二十分", "小时") gives "一小时". */
    public static String getSpecialWordAndBefore(String text, String word) {
        return absent(text, word) ? "" : text.substring(0, text.indexOf(word) + word.length());
    }

    public static String replaceSpecialWord(String text, String word, String replacement) {
        return absent(text, word) ? text : text.replace(word, replacement);
    }

    /** The first letter of each Chinese character's pinyin, other characters kept: "爱奇艺TV" gives "aqyTV". */
    public static synchronized String getHanyuPinyinFirstLetter(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        if (hanToLatin == null) {
            hanToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            String c = text.substring(i, i + 1);
            String latin = Character.UnicodeScript.of(c.charAt(0)) == Character.UnicodeScript.HAN
                    ? hanToLatin.transliterate(c).trim() : c;
            if (!latin.isEmpty()) {
                letters.append(latin.charAt(0));
            }
        }
        return letters.toString();
    }
}
