package com.sellator.aispeech.analyze.video;

import android.content.Context;
import android.text.TextUtils;

/**
 * The video analyzer as the semantic task sees it: whether a package is a video app, and the
 * spoken text for the video apps.
 */
public abstract class AIVideoBase {

    public abstract boolean checkCategory(Context context, String pkg);

    public abstract boolean searchByRawName(String pkg, String rawName);

    /** Hands the text to the registry, which picks the named, the default or the first installed app. */
    public boolean analyzeAsr(String topApp, String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        return searchByRawName(topApp, text.trim());
    }
}
