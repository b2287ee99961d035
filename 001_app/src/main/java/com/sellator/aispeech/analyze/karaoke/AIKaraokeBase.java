package com.sellator.aispeech.analyze.karaoke;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The karaoke analyzer as the semantic task and the settings page see it: whether a package is a
 * karaoke app, the spoken text for the karaoke apps, and the app list with its names.
 */
public abstract class AIKaraokeBase {

    public abstract boolean checkCategory(String pkg);

    public abstract boolean openByRawName(String pkg, String rawName);

    public abstract ArrayList getAppList();

    public abstract HashMap getAppListMap();

    /** Hands the text to the registry, which picks the named, the default or the first installed app. */
    public boolean analyzeAsr(String topApp, String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        return openByRawName(topApp, text.trim());
    }

    public ArrayList getPackageNames() {
        return getAppList();
    }

    public HashMap getAppNameMap() {
        return getAppListMap();
    }
}
