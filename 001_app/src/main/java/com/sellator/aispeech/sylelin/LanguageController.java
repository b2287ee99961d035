/*
 * Holds one shared language-locale string that, when set, overrides the system language for the
 * text-to-speech check and for resource string lookup. Both checkTtsIsChinese and getResString
 * test the stored locale's prefix first. When the locale is empty, they fall back to
 * BaseUtils.isZh or to the context's own string.
 */
package com.sellator.aispeech.sylelin;

import android.content.Context;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.LanguageUtil;

import java.util.Locale;

public class LanguageController {
    private static LanguageController instance;

    private String langLocale;

    private Context context;

    private LanguageController(Context context) {
        MyLog.d("LangController", "create instance");
        this.context = context;
        this.langLocale = "";
    }

    /**
     * The context from the first call is kept for the instance's lifetime, and contexts from later
     * calls are ignored. The lock guards creation only.
     */
    public static LanguageController getInstance(Context context) {
        synchronized (LanguageController.class) {
            if (instance == null) {
                instance = new LanguageController(context);
            }
        }
        return instance;
    }

    /**
     * Only the "zh_" prefix counts, so "zh_CN" gives true and "en_US" gives false. An empty or
     * null locale defers to the system language.
     */
    public boolean checkTtsIsChinese() {
        if (!TextUtils.isEmpty(langLocale)) {
            if (langLocale.startsWith("zh_")) {
                return true;
            }
            return false;
        }
        if (BaseUtils.isZh(context)) {
            return true;
        }
        return false;
    }

    public String getLangLocale() {
        return langLocale;
    }

    /**
     * The context's string is fetched first as the fallback. For "zh_", the device default locale
     * chooses the script: a stored "zh_CN" on a device set to zh_TW returns traditional text.
     * "in_" is mapped to language "in", country "ID". Any other prefix passes the whole locale on,
     * and an empty result falls back to the default string.
     */
    public String getResString(int i) {
        String string = context.getString(i);

        if (!TextUtils.isEmpty(langLocale)) {
            String str;
            if (langLocale.startsWith("zh_")) {
                str = Locale.getDefault().toString();
                if (str.contains("HK") || str.contains("TW")) {
                    return LanguageUtil.getStringToTraditionalChinese(this.context, i);
                }
                return LanguageUtil.getStringToSimplifiedChinese(this.context, i);
            } else if (langLocale.startsWith("en_")) {
                return LanguageUtil.getStringToEnglish(this.context, i);
            } else {
                if (this.langLocale.startsWith("ms_")) {
                    return LanguageUtil.getStringToMalay(this.context, i);
                } else {
                    if (this.langLocale.startsWith("vi_")) {
                        return LanguageUtil.getStringToVietnamese(this.context, i);
                    } else {
                        if (this.langLocale.startsWith("in_")) {
                            return LanguageUtil.getStringByLocale(this.context, i, "in", "ID");
                        }

                        String stringByLocale = LanguageUtil.getStringByLocale(this.context, i, this.langLocale);
                        if (!TextUtils.isEmpty(stringByLocale)) {
                            return stringByLocale;
                        }
                    }
                }
            }
        }

        return string;
    }

    /**
     * Passing null or an empty string restores the system-language behaviour in both checks.
     */
    public void setLangLocale(String langLocale) {
        this.langLocale = langLocale;
    }
}
