package tv;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.utils.SystemUtils;

/**
 * TV control (bit 0x100) through the remote's keys: "换到十五台"/"十五频道" types the digits,
 * "上一个台"/"下一个台" steps the channel, "信号源" and "HDMI2" pick the input. With isLearning
 * (the parser found no keyword in the text) a bare number ("十五") is taken as a channel too.
 */
public class TvAnalyzer {
    private static TvAnalyzer instance;
    private final Context context;

    private TvAnalyzer(Context context) {
        this.context = context;
    }

    public static synchronized TvAnalyzer getInstance(Context context) {
        if (instance == null) {
            instance = new TvAnalyzer(context.getApplicationContext());
        }
        return instance;
    }

    public boolean analyzeAsr(String text, boolean isLearning) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String word = text.toLowerCase();
        String number = BaseUtils.getChineseNumberString(word);
        if (word.contains("hdmi")) {
            int port = number.isEmpty() ? 1 : Math.max(1, Math.min(BaseUtils.chineseToNumber(number), 4));
            return press(KeyEvent.KEYCODE_TV_INPUT_HDMI_1 + port - 1);
        }
        if (word.contains("信号源")) {
            return press(KeyEvent.KEYCODE_TV_INPUT);
        }
        if (word.contains("上一个台") || word.contains("上一台")) {
            return press(KeyEvent.KEYCODE_CHANNEL_DOWN);
        }
        if (word.contains("下一个台") || word.contains("下一台")) {
            return press(KeyEvent.KEYCODE_CHANNEL_UP);
        }
        boolean channelWords = word.contains("台") || word.contains("频道");
        boolean bare = isLearning && number.equals(word);
        if (number.isEmpty() || !(channelWords || bare)) {
            return false;
        }
        for (char digit : String.valueOf(BaseUtils.chineseToNumber(number)).toCharArray()) {
            // typed in order on this (the router's) thread; a thread for each key may reorder them
            SystemUtils.requireKeyAction(context, KeyEvent.KEYCODE_0 + digit - '0', -1, 1, 0);
        }
        return true;
    }

    private boolean press(int keyCode) {
        SystemUtils.requireKeyActionDefault(context, keyCode);
        return true;
    }
}
