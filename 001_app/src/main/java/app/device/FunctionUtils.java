/*
 * Maps a device model string to a function level: a fixed list of models gets 100, a few named
 * models get set values, and every other model uses the level from the authorization model info,
 * falling back to 10.
 */
package app.device;

import android.content.Context;
import android.text.TextUtils;

import com.sellator.aispeech.authorize.AuthorizeController;
import com.sellator.aispeech.log.MyLog;

public abstract class FunctionUtils {
    public static boolean isSpecialModel(String model) {
        if (TextUtils.isEmpty(model)) {
            return false;
        }
        switch (model) {
            case "MJX-T1":
            case "M01":
            case "P12H":
            case "P8H":
            case "P9H":
            case "P10H":
            case "P11H":
            case "P12A":
            case "P9X":
            case "P13H":
            case "P9A":
            case "M2":
            case "A9":
            case "P8":
            case "P9":
                return true;
        }
        return false;
    }

    /**
     * Order matters: an empty model gives 10 and a special model gives 100 before any lookup. The
     * authorization level is fetched next, defaulting to 10 when the context is null or the call
     * throws. The switch below then overrides it, so "CS-02" returns 5 whatever the stored level
     * is.
     */
    public static synchronized int getFunctionLevel(Context context, String model) {
        if (TextUtils.isEmpty(model)) {
            return 10;
        }
        if (FunctionUtils.isSpecialModel(model)) {
            return 100;
        }
        int level = 10;
        if (context != null) {
            try {
                AuthorizeController authorizeController = AuthorizeController.getInstance(context);
                level = authorizeController.getModelInfo().level;
                MyLog.d("FunctionUtils", "level," + level);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        switch (model) {
            case "CN_X300":
                return 11;
            case "CS-02":
            case "XMG-X2":
            case "QZX_C1":
                return 5;
        }
        return level;
    }
}
