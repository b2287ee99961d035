package com.sellator.aispeech.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/** A string resource read in a given language rather than the device's. */
public class LanguageUtil {

    public static String getStringToTraditionalChinese(Context context, int resId) {
        return getStringByLocale(context, resId, "zh", "TW");
    }

    public static String getStringToSimplifiedChinese(Context context, int resId) {
        return getStringByLocale(context, resId, "zh", "CN");
    }

    public static String getStringToEnglish(Context context, int resId) {
        return getStringByLocale(context, resId, "en", "US");
    }

    public static String getStringToMalay(Context context, int resId) {
        return getStringByLocale(context, resId, "ms", "MY");
    }

    public static String getStringToVietnamese(Context context, int resId) {
        return getStringByLocale(context, resId, "vi", "VN");
    }

    /** locale as "bn_IN" (or "bn-IN", or a bare language "bn"). */
    public static String getStringByLocale(Context context, int resId, String locale) {
        String[] parts = locale.split("[_-]", 2);
        return getStringByLocale(context, resId, parts[0], parts.length > 1 ? parts[1] : "");
    }

    /** "" when the string cannot be read. */
    public static String getStringByLocale(Context context, int resId, String language, String country) {
        try {
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.setLocale(new Locale(language, country));
            return context.createConfigurationContext(config).getString(resId);
        } catch (Exception e) {
            return "";
        }
    }
}
