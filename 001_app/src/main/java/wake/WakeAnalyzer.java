package wake;

import android.content.Context;
import android.text.TextUtils;

import com.sellator.aispeech.utils.SystemUtils;

/**
 * The router's last try for a text in which the parser found nothing: a greeting or a call of
 * the assistant ("你好", "小杰小杰") is answered instead of taken as not understood.
 */
public class WakeAnalyzer {
    private static final String[] GREETINGS = {"你好", "您好", "嗨", "小杰", "hello", "hi"};
    private static WakeAnalyzer instance;
    private final Context context;

    private WakeAnalyzer(Context context) {
        this.context = context;
    }

    public static synchronized WakeAnalyzer getInstance(Context context) {
        if (instance == null) {
            instance = new WakeAnalyzer(context.getApplicationContext());
        }
        return instance;
    }

    public boolean analyzeAsr(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String word = text.toLowerCase().trim();
        for (String greeting : GREETINGS) {
            if (word.startsWith(greeting) && word.length() <= greeting.length() * 2 + 1) {
                SystemUtils.sendAudioTextToSynthesizerService(context, "我在，请说出您的指令");
                return true;
            }
        }
        return false;
    }
}
