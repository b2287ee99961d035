/*
 * Reads the sound, vibrate and prediction flags from SharedPreferences once, when the first
 * instance is created, into static fields behind static getters. Later preference changes are not
 * reloaded. The defaults are sound on, vibrate off and prediction on.
 */
package app.input;

import android.content.SharedPreferences;

public class KeyboardSettings {
    private static KeyboardSettings instance = null;
    private static SharedPreferences preferences;
    private static int refCount = 0;
    private static boolean predictionEnabled;
    private static boolean soundEnabled;
    private static boolean vibrateEnabled;
    private static final boolean assertionsDisabled = true;

    protected KeyboardSettings(SharedPreferences sp) {
        preferences = sp;
        loadSettings();
    }

    public static KeyboardSettings getInstance(SharedPreferences preferences) {
        if (instance == null) {
            instance = new KeyboardSettings(preferences);
        }
        // Since assertionsDisabled is always true, any preferences argument passes. Only the first
        // one is ever read; later calls just raise refCount.
        if (assertionsDisabled || preferences == KeyboardSettings.preferences) {
            refCount++;
            return instance;
        }
        throw new AssertionError();
    }

    public static boolean isPredictionEnabled() {
        return predictionEnabled;
    }

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }

    public static boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

    private void loadSettings() {
        soundEnabled = preferences.getBoolean("Sound", true);
        vibrateEnabled = preferences.getBoolean("Vibrate", false);
        predictionEnabled = preferences.getBoolean("Prediction", true);
    }
}
