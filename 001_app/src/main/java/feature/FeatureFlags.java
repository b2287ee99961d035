package feature;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The feature bits the start-up asks for, and the channel they were asked for, kept in their own
 * preference file. They are a request only: what the licence grants stays in
 * AuthorizeController's ModelInfo, which this class does not touch.
 */
public class FeatureFlags {
    private static final String PREFS = "com.sellator.aispeech.feature.flags";

    public static void enable(Context context, long bit) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        sp.edit().putLong("enabled", sp.getLong("enabled", 0L) | bit).apply();
    }

    public static void setChannel(Context context, String channel) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("channel", channel).apply();
    }
}
