package keyboard;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.utils.SystemUtils;

/**
 * Voice typing while the app's own input method is the system's: "输入你好" sends "你好" to it (the
 * client broadcast, "asr.input.text"), "删除"/"退格" presses DEL. Whether the input method is this
 * app's is read once and read again after reset().
 */
public class KeyboardAnalyzer {
    private static KeyboardAnalyzer instance;
    private final Context context;
    private Boolean active;

    private KeyboardAnalyzer(Context context) {
        this.context = context;
    }

    public static synchronized KeyboardAnalyzer getInstance(Context context) {
        if (instance == null) {
            instance = new KeyboardAnalyzer(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized boolean isActive() {
        if (active == null) {
            active = context.getPackageName().equals(BaseUtils.getDefaultInputMethodPkgName(context));
        }
        return active;
    }

    public synchronized void reset() {
        active = null;
    }

    public boolean analyzeAsr(String topApp, String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        if (text.startsWith("输入") && text.length() > 2) {
            SystemUtils.sendActionToClient(context, "asr.input.text", text.substring(2));
            return true;
        }
        if (text.equals("删除") || text.equals("退格")) {
            SystemUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_DEL);
            return true;
        }
        return false;
    }
}
