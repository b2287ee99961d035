package com.sellator.aispeech.superuser;

import android.content.Context;
import android.content.SharedPreferences;

/** Loads and saves values in the preference file it is given. */
public class SharedPrefsCtl {

    private final String prefsFileName;

    public SharedPrefsCtl(String prefsFileName) {
        this.prefsFileName = prefsFileName;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
    }

    public boolean load(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public int load(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public String load(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public void save(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public void save(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public void save(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public boolean contains(Context context, String key) {
        return prefs(context).contains(key);
    }
}
