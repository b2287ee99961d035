/*
 * Keeps engine choices as ints, 1 and 2, with "asr.engine.official" and "asr.engine.google" as
 * their string forms, and reads the saved choice from preferences.
 */
package app.device;

import android.content.Context;

import com.sellator.aispeech.superuser.SettingInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;

public abstract class SpeechEngineUtil {

    /**
     * A missing key gives 1 and a stored 0 is turned into 1, so 0 is never returned; other values
     * pass through unchecked.
     */
    public static int loadSpeechEngine(Context context) {
        SharedPrefsCtl sp = new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName());
        int engine = sp.load(context, "speechEngine", 1);
        if (engine == 0) {
            engine = 1;
        }
        return engine;
    }

    public static int engineNameToType(String speechEngineName) {
        int engineType;
        switch (speechEngineName) {
            case "asr.engine.google":
                engineType = 2;
                break;
            case "asr.engine.official":
            default:
                engineType = 1;
                break;
        }
        return engineType;
    }

    /**
     * Types other than 1 and 2 get "asr.engine.default", which engineNameToType maps back to 1, so
     * for example 3 round-trips to 1.
     */
    public static String engineTypeToName(int engineType) {
        String engineName;
        switch (engineType) {
            case 2:
                engineName = "asr.engine.google";
                break;
            case 1:
                engineName = "asr.engine.official";
                break;
            default:
                engineName = "asr.engine.default";
                break;
        }
        return engineName;
    }

}
