/*
 * Carries out the app's startup sequence on a thread that run turns into a Looper thread. It logs
 * the version, initializes app state, starts the AI service on its own thread, resets several
 * system switches, launches companion apps through the manager service, grants permissions,
 * broadcasts service init, loads stored settings into AppConfig and the IME constants, starts
 * local ASR and optional wakeup, stops or disables a fixed set of packages, sets feature flags,
 * and starts controllers for installed packages and authorization. After a 20 s pause it runs the
 * automatic update check and writes the customer id file. Steps run strictly in order with fixed
 * sleeps, and an exception skips every later step but still reaches Looper.loop.
 */
package app.tvmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.sellator.aispeech.analyze.general.GeneralController;
import com.sellator.aispeech.authorize.AuthorizeController;
import com.sellator.aispeech.authorize.CustomerController;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.superuser.SettingInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;
import com.sellator.aispeech.utils.SystemUtils;
import com.sellator.third.JupiterController;
import com.sellator.third.LingxiController;
import com.sharjie.inputmethod.utils.ImsConstant;

import app.device.AccessibilityUtil;
import app.device.AppConfig;
import app.device.SemanticWordMap;
import app.device.SystemIntents;
import app.prompt.PromptController;
import app.update2.UpdateDialog;
import app.voice.control.AbsenVoiceController;
import app.voice.control.DazzleSystemService;
import app.voice.control.VoiceController;
import asr.AsrStackStore;
import app.authorize.AuthorizeManager;
import feature.FeatureFlags;
import permission.PermissionHelper;
import signature.SignatureChecker;

import java.io.File;

public class StartupTask implements Runnable {
    private static final String TAG = "GeneralManagerTask";

    private Context context;
    private int mode;

    public StartupTask(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    /**
     * With manual true every gate is skipped and the update dialog checks at once. Automatic
     * checks use the stored customer id or, when empty, the build channel id; a stored
     * disableUpdateCheck stops here, and either of the two listed ids persists that flag and
     * stops, so later runs stop at the preference check. Exceptions are logged and swallowed.
     */
    public static synchronized void checkUpdate(Context context, boolean manual) {
        try {
            if (!manual) {
                String channelId = CustomerController.getInstance(context).getCustomerId();
                if (TextUtils.isEmpty(channelId)) {
                    channelId = BaseUtils.getChannelID(context);
                }
                boolean banAutoUpdateCheck = channelId.equals("080073") || channelId.equals("080131");

                SharedPrefsCtl preferences = new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName());
                boolean disableUpdateCheck = preferences.load(context, "disableUpdateCheck", false);
                if (disableUpdateCheck) {
                    MyLog.d(TAG, "[warning], disable update auto checking.");
                    return;
                }
                if (banAutoUpdateCheck) {
                    preferences.save(context, "disableUpdateCheck", true);
                    return;
                }
            }

            UpdateDialog update = new UpdateDialog(context, manual);
            update.startUpdateCheck();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops if the system copy exists; a failing existence check is treated as absent. The
     * argument is used as the id, falling back to CustomerController, and an empty result stops
     * with a log. The Downloads copy is always attempted and write failures are ignored.
     */
    private void writePscmid(String channel) {
        try {
            boolean exist = BaseUtils.checkFileIsExist("/system/etc/pscmid");
            if (exist) return;
        } catch (Exception e) {
            e.printStackTrace();
        }

        String customerId = channel;
        if (TextUtils.isEmpty(customerId)) {
            customerId = CustomerController.getInstance(context).getCustomerId();
        }
        if (TextUtils.isEmpty(customerId)) {
            MyLog.d(TAG, "write pscmid error");
            return;
        }

        // older TVManager versions read the id from the storage root
        if (BaseUtils.getPackageVersionCode(context, "com.sellator.TVManager") < 3101) {
            try {
                String storagePath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
                writeFileIfMissing(storagePath + File.separator + "pscmid", customerId);
            } catch (Exception e) {
            }
        }

        try {
            // Written for every manager version, after the root copy when that applies.
            String storagePath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
            String download_path = storagePath + File.separator + android.os.Environment.DIRECTORY_DOWNLOADS;
            writeFileIfMissing(download_path + File.separator + "pscmid", customerId);
        } catch (Exception e) {
        }
    }

    /**
     * Applies only when the listed API package is absent and the channel is neither listed id.
     * forceSetDefaultIms defaults to true and is saved false before the input method is forced, so
     * the change happens at most once for that preference store, even if forcing fails.
     */
    private void forceDefaultIme(Context context) {
        // skipped for specific customers
        try {
            String channelId = CustomerController.getInstance(context).getCustomerId();
            if (TextUtils.isEmpty(channelId)) {
                channelId = BaseUtils.getChannelID(context);
            }
            boolean noNovaApi = !BaseUtils.checkPackageInstalled(context, "com.nova.api.service")
                    && !channelId.equals("080160")
                    && !channelId.equals("080261");
            if (noNovaApi) {
                SharedPrefsCtl preferences = new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName());
                boolean set = preferences.load(context, "forceSetDefaultIms", true);
                if (set) {
                    preferences.save(this.context, "forceSetDefaultIms", false);
                    AccessibilityUtil.forceDefaultInputMethod(this.context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs the manager package installed; grants eleven permissions to this app's own package,
     * pausing 300 ms between grants. Any exception skips the remaining grants and returns false;
     * run ignores the result.
     */
    private boolean requestPermissions(Context activity) {
        if (!BaseUtils.checkPackageInstalled(this.context, "com.sellator.TVManager")) {
            return false;
        }

        MyLog.d(TAG, "requestPermissions");

        PermissionHelper helper = PermissionHelper.getInstance(activity);
        String packageName = activity.getPackageName();

        try {
            helper.grantPermission(packageName, "android.permission.POST_NOTIFICATIONS");
            Thread.sleep(300);
            helper.grantPermission(packageName, "android.permission.SYSTEM_ALERT_WINDOW");
            Thread.sleep(300);
            helper.grantPermission(packageName, "android.permission.SYSTEM_OVERLAY_WINDOW");
            Thread.sleep(300);
            helper.grantPermission(packageName, "android.permission.RECORD_AUDIO");
            Thread.sleep(300);
            helper.grantPermission(packageName, "android.permission.PACKAGE_USAGE_STATS");
            Thread.sleep(300);
            helper.grantPermission(packageName, "android.permission.READ_EXTERNAL_STORAGE");
            Thread.sleep(300);
            helper.grantPermission(packageName, "android.permission.MANAGE_EXTERNAL_STORAGE");
            Thread.sleep(300);
            helper.grantPermission(packageName, "android.permission.WRITE_EXTERNAL_STORAGE");
            Thread.sleep(300);
            helper.grantPermission(packageName, "android.permission.WRITE_EXTERNAL");
            Thread.sleep(300);
            helper.grantPermission(packageName, "android.permission.REQUEST_INSTALL_PACKAGES");
            Thread.sleep(300);
            helper.grantPermission(packageName, "android.permission.RECEIVE_BOOT_COMPLETED");
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * false if the package is absent or the start request throws, in which case run enables the
     * package instead; true means the request was sent, not that the app is running.
     */
    private boolean runCustomerApp(Context context) {
        boolean installed = BaseUtils.checkPackageInstalled(context, "com.sharjie.customer");
        if (installed) {
            MyLog.d(TAG, "run customer channel app");
            return startRemoteService(context, "com.sharjie.customer", "com.sellator.TVManager.IRemoteService", new Bundle());
        }
        return false;
    }

    /**
     * Its result is unused by run.
     */
    private boolean runHidAudioApp(Context context) {
        boolean installed = BaseUtils.checkPackageInstalled(context, "com.actions.hidaudio");
        if (installed) {
            MyLog.d(TAG, "run hid audio app");
            return startRemoteService(context, "com.actions.hidaudio", "android.intent.action.HIDAUDIO", new Bundle());
        }
        return false;
    }

    // asks the TVManager remote service to start the given package
    private boolean startRemoteService(Context context, String packageName, String actionParam, Bundle params) {
        boolean ret = false;
        try {
            Intent intent = new Intent();
            intent.setPackage("com.sellator.TVManager");
            intent.setAction("com.sellator.TVManager.IRemoteService");
            intent.putExtra("packageName", packageName);
            intent.putExtra("actionName", actionParam);
            // intentType and actionName are read by the manager service; params are added after
            // the fixed extras, so a key of the same name in params overrides them.
            intent.putExtra("intentType", 4);
            intent.putExtras(params);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            // From API 26 a background start needs startForegroundService; ret only records that
            // no exception was thrown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                context.startForegroundService(intent);
            else
                context.startService(intent);
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    // writes the file if it is missing or shorter than 6 bytes
    private void writeFileIfMissing(String filePath, String content) {
        if (!BaseUtils.checkFileIsExist(filePath)) {
            BaseUtils.writefile(filePath, content);
        } else {
            // A failed size read leaves 0, so the file is rewritten. Example: a 4-byte file is
            // deleted and rewritten, while a 6-byte file is kept even with different content.
            long fileSize = 0;
            try {
                fileSize = BaseUtils.getFileSize(new File(filePath));
            } catch (Exception e) {

            }
            if (fileSize < 6) {
                BaseUtils.deleteFile(filePath);
                BaseUtils.writefile(filePath, content);
            }
        }
    }

    @Override
    public void run() {
        // Looper.prepare throws if the thread already has a Looper, so each instance must run on a
        // fresh thread; the loop at the end then serves this thread's messages.
        Looper.prepare();

        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            MyLog.d("VoiceAssistant", "id:" + context.getPackageName() + ",version:" + version + ", targetsdk:" + BaseUtils.getTargetSdkVersion(context));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            SystemUtils.initAppState(context);
            try {
                // The AI service starts on its own Looper thread so the rest of startup does not
                // wait on it; that thread stays in its loop.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        SystemUtils.startAiService(context);
                        Looper.loop();
                    }
                }).start();
            } catch (Exception e) {
            }

            SharedPrefsCtl sharedPrefs = new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName());
            CustomerController customerController = CustomerController.getInstance(context);

            // Stored customer id, falling back to the build channel id; used below for logging,
            // FeatureFlags.setChannel and writePscmid.
            String channelId = customerController.getCustomerId();
            if (TextUtils.isEmpty(channelId)) {
                channelId = BaseUtils.getChannelID(context);
            }
            MyLog.d("VoiceAssistant", "channel id: " + channelId);
            MyLog.d("VoiceAssistant", "uuid:" + customerController.getSoftUUID());
            SystemUtils.reloadSemantic(context, false);
            SystemUtils.setWakeup(context, false);
            SystemUtils.setMicEnabled(context, false);
            SystemUtils.setImeEnabled(context, false);
            SystemUtils.setFloatEnabled(context, false);
            SystemUtils.setSilentMode(context, false);

            // 加载本地提示
            PromptController.getInstance(context).init();
            //retain SemanticWordMap
            SemanticWordMap.getInstance(context);

            // If the customer app cannot be started through the manager service, the package is
            // enabled instead.
            if (!runCustomerApp(context)) {
                SystemUtils.enableApp(context, "com.sharjie.customer");
            }
            runHidAudioApp(context); // to play audio for hid

            // for channel id
            SystemUtils.setCustomerId(context, "");
            requestPermissions(context);
            // Fixed pause before the init broadcast; nothing signals that permissions are granted.
            Thread.sleep(3000);

            // mode is used only here.
            SystemUtils.sendBroadcast(context, mode, "asr.action.service.init");

            customerController.specialChannelCustomization();

            forceDefaultIme(context);

            {
                // muteRecording defaults to true, so AppConfig is changed only when the stored
                // value is false; asrAnimationTop below likewise can only be switched on.
                boolean disable = sharedPrefs.load(context, "muteRecording", true);
                if (!disable) {
                    AppConfig.muteRecording = false;
                }
                boolean aTop = sharedPrefs.load(context, "asrAnimationTop", false);
                if (aTop)
                    AppConfig.asrAnimationTop = true;

                boolean noprompt = sharedPrefs.load(context, "disableAsrPrompt", false);
                AppConfig.disableAsrPrompt = noprompt;
                // VAD and AGC settings are applied only when their keys exist, so otherwise the
                // AppConfig defaults stay.
                if (sharedPrefs.contains(context, "disableAsrVad")) {
                    boolean disableVad = sharedPrefs.load(context, "disableAsrVad", false);
                    AppConfig.disableAsrVad = disableVad;
                }
                if (sharedPrefs.contains(context, "enableAsrAgcNs")) {
                    boolean enable = sharedPrefs.load(context, "enableAsrAgcNs", false);
                    AppConfig.enableAsrAgcNs = enable;
                }
                boolean disableHotWordsInput = sharedPrefs.load(context, "disableImsContinuous", false);
                ImsConstant.DISABLE_IMS_CONTINUOUS_INPUT = disableHotWordsInput;

                boolean enableFitNaviBar = sharedPrefs.load(context, "enableImsFitNaviBar", false);
                ImsConstant.FIT_IMS_NAVIGATION_BAR = enableFitNaviBar;

                AsrStackStore.init(context.getApplicationContext());

                //enable local asr
                SystemUtils.sendActionToMonitorService(context, "asr.aimic.action", "asr.aimic.local.start");
                // Fixed 3 s pause after asking the monitor service to start local ASR.
                Thread.sleep(3000);
            }

            {
                boolean isWakeUpMode = sharedPrefs.load(context, "isWakeUpMode", false);
                MyLog.d(TAG, "Enable WakeUp Service:" + isWakeUpMode);
                if (isWakeUpMode) {
                    SystemUtils.sendWakeupAction(context, "asr.wakeup.open");
                }
            }

            {
                // Runs on every startup: two packages are stopped and five disabled.
                SystemUtils.stopPackage(context, "com.sellator.tuyatv");
                SystemUtils.stopPackage(context, "com.sellator.tyiot");
                SystemUtils.disablePackage(context, "com.sellator.smartcontrol");
                SystemUtils.disablePackage(context, "com.sellator.voiceble");
                SystemUtils.disablePackage(context, "com.sellator.voicehid");
                SystemUtils.disablePackage(context, "com.sellator.voiceusb");
                SystemUtils.disablePackage(context, "com.sellator.kws");
                // Eight flag values are enabled, then the channel id is stored with them.
                FeatureFlags.enable(context, 4L);
                FeatureFlags.enable(context, 8L);
                FeatureFlags.enable(context, 65536L);
                FeatureFlags.enable(context, 64L);
                FeatureFlags.enable(context, 32L);
                FeatureFlags.enable(context, 1073741824L);
                FeatureFlags.enable(context, 1152921504606846976L);
                FeatureFlags.enable(context, 576460752303423488L);
                FeatureFlags.setChannel(context, channelId);
            }

            // The float ball was switched off earlier in startup; it is switched on again only
            // when the preference is stored true.
            if (sharedPrefs.load(context, "enableFloatBall", false)) {
                SystemUtils.setFloatEnabled(context, true);
            }

            if (sharedPrefs.load(context, "enableSilentInstall", false)) {
                AppConfig.enableSilentInstall = true;
            }

            SystemIntents.startDeepCleanService(context, true);

            boolean hasJupiterApps = JupiterController.getInstance(context).hasApps();
            if (hasJupiterApps) {
                JupiterController.getInstance(context).init();
            }

            // start lingxiapp
            boolean hasLingxiApps = LingxiController.getInstance(context).hasApps();
            if (hasLingxiApps) {
                String customerId = CustomerController.getInstance(context).getCustomerId();
                if (!TextUtils.isEmpty(customerId)) {
                    LingxiController.getInstance(context).setCustomerId(customerId);
                    LingxiController.getInstance(context).init();
                }
            }

            // The result is only logged; startup continues either way.
            if (!SignatureChecker.getInstance(context).verify()) {
                MyLog.d(TAG, "check app signature failed, should be forbidden");
            }

            GeneralController.getInstance(context);

            // Each of these three controllers starts only when its package is installed.
            if (BaseUtils.checkPackageInstalled(context, "com.dazzle.system.service")) {
                DazzleSystemService.getInstance(context).start();
            }

            if (BaseUtils.checkPackageInstalled(context, "com.absen.systemui")) {
                AbsenVoiceController.getInstance(context).bindRemoteService();
            }

            if (BaseUtils.checkPackageInstalled(context, "com.ada.adasystemui")) {
                VoiceController.getInstance(context).connectService();
            }

            AuthorizeController.getInstance(context);
            AuthorizeManager.getInstance(context).init();

            Bundle configBundle = new Bundle();
            SystemUtils.applyBundle(context, configBundle);

            // debugMode defaults to false and enableBroadcastStatus to true; both are always
            // assigned.
            boolean enableDebugMode = sharedPrefs.load(context, "enableDebugMode", false);
            AppConfig.debugMode = enableDebugMode;
            boolean enableStatus = sharedPrefs.load(context, "enableBroadcastStatus", true);
            AppConfig.enableBroadcastStatus = enableStatus;

            // Delays the update check and pscmid write by 20 s; an interrupt during any sleep
            // jumps to the catch and skips all later steps.
            Thread.sleep(20000);

            checkUpdate(context, false);
            writePscmid(channelId);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Blocks for the life of the thread, serving messages queued on its Looper.
        Looper.loop();
    }
}
