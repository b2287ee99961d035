package psvideo;

import android.content.Context;

import app.semantic.AppListAnalyzer;

/**
 * Square-dance video apps (bit 0x400000, the kind of the 糖豆 app that GeneralController opens):
 * "我想看小苹果广场舞" opens one at its search for "小苹果".
 */
public class PsVideoAnalyzer extends AppListAnalyzer {
    private static PsVideoAnalyzer instance;

    private PsVideoAnalyzer(Context context) {
        super(context, null, new String[]{"我想看", "我要看", "播放", "打开", "的广场舞", "广场舞", "跳舞", "舞蹈"},
                "com.dancetv.bokecc.sqaredancetv", "糖豆");
    }

    public static synchronized PsVideoAnalyzer getInstance(Context context) {
        if (instance == null) {
            instance = new PsVideoAnalyzer(context.getApplicationContext());
        }
        return instance;
    }
}
