package device;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;

/**
 * The screen (bit 0x80000000): "亮度调到八十" (到 and a number: percent), "调亮一点"/"调暗一点" (a tenth,
 * whose 一 is no level), "最亮"/"最暗",
 * written to the system brightness setting (needs the right to write settings).
 */
public class DeviceAnalyzer {
    private static DeviceAnalyzer instance;
    private final Context context;

    private DeviceAnalyzer(Context context) {
        this.context = context;
    }

    public static synchronized DeviceAnalyzer getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceAnalyzer(context.getApplicationContext());
        }
        return instance;
    }

    public boolean analyzeAsr(String topApp, String text) {
        if (TextUtils.isEmpty(text) || !(text.contains("亮") || text.contains("暗"))) {
            return false;
        }
        try {
            int current = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
            String number = BaseUtils.getChineseNumberString(text);
            int level;
            if (text.contains("最亮")) {
                level = 255;
            } else if (text.contains("最暗")) {
                level = 1;
            } else if (!number.isEmpty() && text.contains("到")) {
                level = Math.min(BaseUtils.chineseToNumber(number), 100) * 255 / 100;
            } else if (text.contains("暗") || text.contains("低")) {
                level = current - 26;
            } else {
                level = current + 26;
            }
            level = Math.max(1, Math.min(level, 255));
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            return Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, level);
        } catch (Exception e) {
            MyLog.e("DeviceAnalyzer", "brightness: " + e);
            return false;
        }
    }
}
