package o3;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.sellator.aispeech.AIMonitorService;
import com.sellator.aispeech.superuser.SettingInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;
import com.sellator.aispeechgl.R;

/**
 * Asks for the remote's voice key and takes the scan code of the next key pressed. The code is
 * saved as voiceKeyScanCode and sent to AIMonitorService, then the dialog closes. Back closes it
 * and keeps the saved code.
 */
public class VoiceKeyScanDialog extends Dialog {
    private int scanCode;

    public VoiceKeyScanDialog(Context context) {
        super(context);
        scanCode = new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName()).load(context, "voiceKeyScanCode", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView prompt = new TextView(getContext());
        prompt.setText(R.string.voice_key_scan_prompt);
        setContentView(prompt);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || event.getScanCode() <= 0) {
            return super.onKeyDown(keyCode, event);
        }
        scanCode = event.getScanCode();
        Context context = getContext();
        new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName()).save(context, "voiceKeyScanCode", scanCode);
        Intent intent = new Intent(context, AIMonitorService.class);
        intent.putExtra("asr.input.action", "asr.input.voice.key");
        intent.putExtra("keyCode", scanCode);
        context.startService(intent);
        dismiss();
        return true;
    }

    public int getScanCode() {
        return scanCode;
    }
}
