package com.sharjie.whatsinput;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.superuser.SettingInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;
import com.sellator.aispeech.utils.SystemUtils;
import com.sellator.aispeechgl.R;
import com.sharjie.inputmethod.keyboard.KeyboardData;
import com.sharjie.inputmethod.keyboard.SoftKeyboard;
import com.sharjie.inputmethod.utils.ImsConstant;

import java.util.List;

import app.input.AnchoredPopup;
import app.input.KeyboardCallback;
import app.input.KeyboardFactory;
import app.input.KeyboardSettings;
import app.input.VoiceIntents;

/**
 * The app's input method. Its keyboard (res/xml/keyboard_qwerty) types into the focused field;
 * its voice key asks the monitor service for dictation (VoiceIntents, with this class as the
 * source), and the recognised text comes back in the speech services' client broadcast as
 * "asr.input.text", after "asr.ready". The remote's voice key goes on to the monitor service.
 * Paired phones type through the phone link.
 */
public class AirInputMethod extends InputMethodService implements KeyboardCallback {
    private static final String TAG = "AirInputMethod";
    private PhoneLink phoneLink;
    private AnchoredPopup keyPopup;
    /** The dictation asked: 1 until its engine is ready (a text then is its prompt), 2 once ready, else 0. */
    private int dictation;

    private final BroadcastReceiver asrReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("asr.Status");
            if (status != null) {
                dictation = "asr.ready".equals(status) ? 2 : 0;
            }
            String text = intent.getStringExtra("asr.input.text");
            if (text != null && dictation != 1) {
                onVoiceText(text);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        KeyboardSettings.getInstance(PreferenceManager.getDefaultSharedPreferences(this));
        IntentFilter filter = new IntentFilter(SystemUtils.ACTION_ASR_CLIENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(asrReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(asrReceiver, filter);
        }
        phoneLink = new PhoneLink(this, ImsConstant.PHONE_PORT);
        phoneLink.start();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(asrReceiver);
        phoneLink.stop();
        super.onDestroy();
    }

    @Override
    public View onCreateInputView() {
        SoftKeyboard keyboard = KeyboardFactory.getInstance().createKeyboard(this, R.xml.keyboard_qwerty);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        for (List<KeyboardData> row : keyboard.rows) {
            LinearLayout line = new LinearLayout(this);
            for (final KeyboardData key : row) {
                Button button = new Button(this);
                button.setText(key.label);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showKeyPopup(v, key.label);
                        onKeyboard(key);
                    }
                });
                line.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            root.addView(line);
        }
        if (ImsConstant.FIT_IMS_NAVIGATION_BAR) {
            int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            root.setPadding(0, 0, 0, id == 0 ? 0 : getResources().getDimensionPixelSize(id));
        }
        keyPopup = new AnchoredPopup(this, root, 0);
        keyPopup.setBackground(new ColorDrawable(0xFFFFFFFF));
        return root;
    }

    /** The pressed key's label above it for a moment, while the keyboard is in a window. */
    private void showKeyPopup(View key, String label) {
        if (key.getWindowToken() == null) {
            return;
        }
        try {
            int[] pos = new int[2];
            key.getLocationInWindow(pos);
            pos[1] = pos[1] - key.getHeight();
            keyPopup.showText(label, pos);
            keyPopup.showForDuration(300);
        } catch (Exception e) {
            MyLog.e(TAG, "key popup: " + e.getMessage());
        }
    }

    /** A key of the soft keyboard was pressed. */
    @Override
    public void onKeyboard(KeyboardData key) {
        if (KeyboardSettings.isSoundEnabled()) {
            ((AudioManager) getSystemService(AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD);
        }
        if (KeyboardSettings.isVibrateEnabled() && getWindow().getWindow() != null) {
            getWindow().getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        }
        if (key.code == KeyEvent.KEYCODE_VOICE_ASSIST) {
            startDictation();
            return;
        }
        if (key.code != 0) {
            sendDownUpKeyEvents(key.code);
            return;
        }
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.commitText(key.text, 1);
        }
    }

    private void startDictation() {
        dictation = 1;
        VoiceIntents.sendFromSource(this, AirInputMethod.class.getName());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return forwardTriggerKey(event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return forwardTriggerKey(event) || super.onKeyUp(keyCode, event);
    }

    /**
     * The remote's voice key (the scan code the voice key dialog saved) and, with the volume trigger
     * on, the volume keys (by key code) go to the monitor service and no further; a held key's
     * repeats are not passed on.
     */
    private boolean forwardTriggerKey(KeyEvent event) {
        SharedPrefsCtl prefs = new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName());
        int scanCode = prefs.load(this, "voiceKeyScanCode", 0);
        int code = event.getKeyCode();
        if (scanCode != 0 && event.getScanCode() == scanCode) {
            code = scanCode;
        } else if ((code != KeyEvent.KEYCODE_VOLUME_UP && code != KeyEvent.KEYCODE_VOLUME_DOWN)
                || !prefs.load(this, "enableVolumeTrigger", false)) {
            return false;
        }
        if (event.getRepeatCount() == 0) {
            VoiceIntents.sendKeyEvent(this, code, event.getAction());
        }
        return true;
    }

    private void onVoiceText(String text) {
        boolean words = dictation == 2;
        dictation = 0;
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        ic.commitText(text, 1);
        // the next dictation only after the words of this one (other texts are typed voice commands)
        if (words && !ImsConstant.DISABLE_IMS_CONTINUOUS_INPUT && isInputViewShown()) {
            startDictation();
        }
    }
}
