package home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.utils.SystemUtils;

/**
 * Smart home (bit 0x1000) through the smart-control app (com.sellator.smartcontrol), a peer app
 * that takes its requests as a broadcast: "打开客厅的灯" goes to it as "command"; the karaoke
 * (microphone) mode that GeneralService keeps alive is "karaoke" = "refresh" / "stop".
 */
public class HomeAnalyzer {
    public static final String SMART_CONTROL = "com.sellator.smartcontrol";
    public static final String ACTION_COMMAND = "com.sellator.smartcontrol.action.COMMAND";
    private static final String[] DEVICES = {"灯", "空调", "窗帘", "插座", "加湿器", "净化器", "扫地机", "智能家居"};
    private static HomeAnalyzer instance;
    private final Context context;

    private HomeAnalyzer(Context context) {
        this.context = context;
    }

    public static synchronized HomeAnalyzer getInstance(Context context) {
        if (instance == null) {
            instance = new HomeAnalyzer(context.getApplicationContext());
        }
        return instance;
    }

    /** The first home device the text names, or null. */
    public String findDevice(String text) {
        for (String device : DEVICES) {
            if (text.contains(device)) {
                return device;
            }
        }
        return null;
    }

    public boolean analyzeAsr(String text) {
        if (TextUtils.isEmpty(text) || findDevice(text) == null) {
            return false;
        }
        if (!BaseUtils.checkPackageInstalled(context, SMART_CONTROL)) {
            SystemUtils.sendAudioTextToSynthesizerService(context, "抱歉，该设备未安装智能家居控制软件");
            return false;
        }
        send("command", text);
        return true;
    }

    public void refreshKaraoke() {
        send("karaoke", "refresh");
    }

    public void stopKaraoke() {
        send("karaoke", "stop");
    }

    private void send(String key, String value) {
        context.sendBroadcast(new Intent(ACTION_COMMAND).setPackage(SMART_CONTROL).putExtra(key, value));
    }
}
