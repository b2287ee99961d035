package app.device;

import android.os.Environment;

import java.io.File;

/**
 * Process-wide settings kept in mutable statics. Reassigning one affects every reader, and nothing
 * synchronizes the writes.
 */
public abstract class AppConfig {
    public static String codeV = "000103";

    public static String codeW = "060011";

    public static String codeX = "060030";

    public static String codeY = "060035";

    public static String codeZ = "060026";

    /**
     * Always null, because it is final.
     */
    public static final String nullCode = null;

    /**
     * Both paths are built once, when the class loads, under the primary external storage
     * directory. For example, <external>/pscmid and <external>/Download/pscmid.
     */
    public static final String pscmidDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "pscmid";
    public static final String pscmidDownloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Download" + File.separator + "pscmid";

    public static int connectTimeout = 20;
    public static int readTimeout = 30;
    public static int writeTimeout = 60;

    /** Minutes between two open-apps list checks (OpenAppsUpdateTask counts 5 a run; runs are 5 minutes apart). */
    public static int OPEN_APPS_INTERVAL = 24 * 60;

    public static int pollInterval = 30;
    public static int idleTimeout = 30;
    public static int closeTimeout = 30;
    public static int retryCount = 0;

    public static int maxSessions = 5;

    // silent install through TVManager when the app may not install packages (DownloadProgressDialog)
    public static boolean fSharf = false;
    // customer presets (CustomerController.applyCustomerChannel)
    public static boolean enableGoogleRc = false;
    public static boolean customerChannelFlag = false;
    // build channels with their own update folders (SystemIntents); which code* is which channel
    // is not known from the code, these pairings are a choice
    public static String channelSupreme = "060011";  // codeW
    public static String channelSupreme2 = "060030"; // codeX
    public static String channelUniverse = "060035"; // codeY
    public static String channelGlobal = "060028";   // codeMain
    public static boolean supportAllModels = false;

    public static boolean flagB = false;
    public static boolean flagC = true;
    public static boolean flagD = true;
    public static boolean flagE = false;
    public static boolean flagF = false;
    public static boolean flagG = false;
    public static boolean flagH = false;
    public static boolean flagI = false;
    public static boolean flagJ = false;
    public static boolean flagK = false;
    public static boolean flagL = false;
    public static boolean flagM = false;
    public static boolean flagN = false;
    public static boolean flagP = false;
    public static boolean flagQ = false;
    public static boolean flagR = false;
    public static boolean flagS = false;
    public static boolean flagT = true;
    public static boolean flagU = false;

    public static String codeMain = "060028";
    public static boolean debugMode = false;
    public static boolean enableSilentInstall = false;
    public static boolean enableBroadcastStatus = true;

    // voice session settings (StartupTask and CustomerController set them, the speech services read them)
    public static boolean muteRecording = true;
    public static boolean lowerVolumeOnAsr = false;
    public static boolean controlSystemVolume = false;
    public static boolean asrAnimationTop = false;
    public static boolean disableAsrPrompt = false;
    public static boolean disableAsrVad = false;
    public static boolean enableAsrAgcNs = false;
    public static boolean saveRecording = false;
    public static boolean longResultDelay = false;
    public static boolean shortMicTimeout = false;
}
