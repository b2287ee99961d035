package k3;

import android.content.Context;

import com.sellator.aispeech.superuser.SettingInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;

/** The "keepAlive" setting: the app stays resident, so the speech services free their recogniser after each session. */
public class KeepAliveManager {
    private static KeepAliveManager instance;
    private final Context context;

    private KeepAliveManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized KeepAliveManager getInstance(Context context) {
        if (instance == null) {
            instance = new KeepAliveManager(context);
        }
        return instance;
    }

    public boolean isKeepAlive() {
        return new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName()).load(context, "keepAlive", false);
    }
}
