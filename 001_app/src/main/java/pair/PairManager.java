package pair;

import android.content.Context;
import android.os.Handler;

/**
 * Keeps the phones paired with this device, in the shared preferences file that the pairing page
 * lists (one value per phone). The page registers its handler while it is shown, and gets
 * message MSG_PAIRED_LIST_CHANGED whenever the list changes.
 */
public class PairManager {
    public static final String PAIRED_LIST = "com.sellator.sylelin.paired.list";
    public static final int MSG_PAIRED_LIST_CHANGED = 1259;

    private static PairManager instance;
    private Handler handler;

    public static synchronized PairManager getInstance(Context context) {
        if (instance == null) {
            instance = new PairManager();
        }
        return instance;
    }

    /** null stops the notices. */
    public synchronized void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** A phone that connected to the input method's phone link; listed under its name. */
    public synchronized void addPairedDevice(Context context, String name) {
        context.getSharedPreferences(PAIRED_LIST, Context.MODE_MULTI_PROCESS).edit().putString(name, name).commit();
        if (handler != null) {
            handler.sendEmptyMessage(MSG_PAIRED_LIST_CHANGED);
        }
    }

    public synchronized void clearPairedDevices(Context context) {
        context.getSharedPreferences(PAIRED_LIST, Context.MODE_MULTI_PROCESS).edit().clear().commit();
        if (handler != null) {
            handler.sendEmptyMessage(MSG_PAIRED_LIST_CHANGED);
        }
    }
}
