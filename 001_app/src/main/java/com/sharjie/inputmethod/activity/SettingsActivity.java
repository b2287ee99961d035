package com.sharjie.inputmethod.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.sellator.aispeechgl.R;

/**
 * The input method's settings: key sound and key vibration, kept in the default preferences under
 * the keys that app.input.KeyboardSettings reads ("Sound", "Vibrate").
 */
public class SettingsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        root.addView(option(prefs, "Sound", true, R.string.ime_setting_sound));
        root.addView(option(prefs, "Vibrate", false, R.string.ime_setting_vibrate));
        setContentView(root);
    }

    private CheckBox option(final SharedPreferences prefs, final String key, boolean byDefault, int label) {
        CheckBox box = new CheckBox(this);
        box.setText(label);
        box.setChecked(prefs.getBoolean(key, byDefault));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                prefs.edit().putBoolean(key, checked).apply();
            }
        });
        return box;
    }
}
