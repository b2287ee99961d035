package com.sellator.aispeech.superuser;

import android.content.Context;

/** The app's settings file, and the settings read from it. */
public class SettingInfo {

    private static final String SHARED_PREFS_FILE_NAME = "com.sellator.aispeech.setting";

    private int speechEngine;

    public static String getSharedPrefsFileName() {
        return SHARED_PREFS_FILE_NAME;
    }

    /** The stored settings; what is not saved yet has its default (engine 1, as SpeechEngineUtil reads it). */
    public static SettingInfo loadSettingInfoCache(Context context) {
        SharedPrefsCtl sp = new SharedPrefsCtl(SHARED_PREFS_FILE_NAME);
        SettingInfo info = new SettingInfo();
        info.speechEngine = sp.load(context, "speechEngine", 1);
        return info;
    }

    public int getSpeechEngine() {
        return speechEngine;
    }
}
