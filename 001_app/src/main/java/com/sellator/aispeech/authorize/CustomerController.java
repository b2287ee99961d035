/*
 * Resolves a customer channel id for the device, caches it, and applies channel-specific default
 * settings once the id is known. getCustomerId calls fetchCustomerId lazily. If the channel
 * package is installed, fetchCustomerId starts and binds its service, polls the connected flag
 * that the ServiceConnection callbacks set, reads the id, unbinds, and then runs
 * applyCustomerChannel. Otherwise it reads a numeric id from a file on external storage. A random
 * soft UUID and a voice-key-event flag are also kept in shared preferences. The single instance
 * comes from getInstance, and fetching can block its caller for the polling sleeps.
 */
package com.sellator.aispeech.authorize;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.sellator.aispeech.AIMonitorService;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.inputstream.DefaultMicInputStream;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.sylelin.LanguageController;
import com.sellator.aispeech.superuser.SettingInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;
import com.sellator.aispeech.utils.SystemUtils;
import com.sellator.third.YmKtvController;
import com.sharjie.inputmethod.utils.ImsConstant;

import app.device.AppConfig;
import app.device.SpeechEngineUtil;
import app.tvmanager.AidlController;


import java.io.File;
import java.util.Map;
import java.util.UUID;

import aidl.RemoteService;

public class CustomerController extends CustomerControllerBase {

    private final static String TAG = "CustomerController";

    private Context context;
    private String customerId, softUuid;
    /**
     * Set from the binder in onServiceConnected and cleared on disconnect, on release and on a
     * failed bind.
     */
    RemoteService remoteService; // service
    /**
     * Shared flag written by the connection callbacks and by release, and polled by the retry loop
     * in fetchCustomerId.
     */
    private boolean connected = false;

    /**
     * Counts failed fetches across calls and is set to zero only in the constructor, so the
     * fallback thresholds in fetchCustomerId build up over the life of the instance.
     */
    private int connectFailCount;

    private static CustomerController instance;

    /**
     * The loop in fetchCustomerId counts down from this value and stops only after the counter has
     * passed zero, so up to four reconnect attempts are made.
     */
    private final int maxRetryCount = 3;
    /**
     * Starts as the inverse of the stored "disableKeyevent" preference and can later be cleared by
     * applyCustomerChannel or changed by the setter.
     */
    private boolean validVoiceKeyEvent = true;

    /**
     * True when no paired devices are stored or the customer id is "080103". The paired check runs
     * first, so getCustomerId, which may bind and wait, is reached only when pairs exist.
     */
    public boolean shouldRebuildUUID() {
        if (!hasPairedDevices())
            return true;
        String customerId = getCustomerId();
        return !TextUtils.isEmpty(customerId) && customerId.equals("080103");
    }

    /**
     * Returns the persisted "soft_uuid". When it is absent or empty, a random UUID is generated
     * and saved, so every later call returns that same value.
     */
    private String loadOrCreateSoftUuid() {
        SharedPrefsCtl shredPrefCtl = new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName());
        String uuid = shredPrefCtl.contains(context, "soft_uuid") ? shredPrefCtl.load(context, "soft_uuid", "") : "";
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            MyLog.d(TAG, "create uuid:" + uuid);
            shredPrefCtl.save(context, "soft_uuid", uuid);
        }
        return uuid;
    }

    /**
     * Only a non-empty id is treated as cached. A null or empty result from fetchCustomerId is
     * stored but refetched on the next call, and each fetch result, null included, is passed to
     * AidlController.
     */
    @Override
    public String getCustomerId() {
        if (TextUtils.isEmpty(customerId)) {
            customerId = fetchCustomerId();
            AidlController.getInstance(context).updateCustomer(customerId);
        }
        return customerId;
    }

    /**
     * Synchronized so that concurrent first calls on this instance cannot both find no UUID and
     * each save a different one.
     */
    public synchronized String getSoftUUID() {
        return loadOrCreateSoftUuid();
    }

    /**
     * Unbinds only while connected, since unbinding a connection that is not registered throws.
     * The flag is reset in every case.
     */
    public void release() {
        MyLog.d(TAG, "release bind service");

        if (connected) {
            try {
                context.unbindService(serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            remoteService = null;
        }
        connected = false;
    }

    /**
     * Only getInstance calls this. The given context is kept for all later preference, bind and
     * start calls.
     */
    private CustomerController(Context context) {
        this.context = context;
        customerId = null;
        softUuid = null;
        remoteService = null;
        connected = false;
        connectFailCount = 0;

        String disableKeyevent = "disableKeyevent";
        SharedPrefsCtl shredPrefCtl = new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName());
        validVoiceKeyEvent = !shredPrefCtl.load(context, disableKeyevent, false);
    }

    /**
     * The same callback object is passed to bindService and to every unbindService call, which
     * Android needs in order to match an unbind to its bind.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MyLog.i(TAG, "onServiceConnected");
            remoteService = RemoteService.Stub.asInterface(service);
            connected = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            MyLog.i(TAG, "onServiceDisconnected");
            connected = false;
            remoteService = null;
        }
    };

    /**
     * Starts the channel package's service so that the following bind can reach a running process.
     * From API 26 this uses startForegroundService. If starting throws, it falls back to launching
     * that package through an action intent, and a second failure is only logged.
     */
    private void startRemoteService() {
        try {
            Intent intent = new Intent();
            intent.setAction("com.sellator.TVManager.IRemoteService");
            intent.setPackage("com.sharjie.customer");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Intent intent = new Intent();
                intent.setAction("com.sharjie.customer.start");
                intent.setPackage("com.sharjie.customer");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Binds by explicit component. BIND_AUTO_CREATE creates the service if it is not running, and
     * the callback later sets connected. If binding throws, the connection is unbound to drop any
     * registration.
     */
    private void bindCustomerService() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.sharjie.customer", "com.sharjie.customer.MainService"));
        intent.setAction("com.sellator.TVManager.IRemoteService");
        intent.setPackage("com.sharjie.customer");
        try {
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_NOT_FOREGROUND);
        } catch (Exception e) {
            MyLog.d(TAG, "bind customer aidl error!");
            remoteService = null;
            try {
                context.unbindService(serviceConnection);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Reads Download/xjchannel under external storage and accepts it only if it has at least five
     * characters and passes checkNumString. For example, "080103" is returned, while "0801" gives
     * "". Any exception also gives "".
     */
    private String readChannelFromFile() {
        try {
            String chanelFile = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + "Download" + File.separator + "xjchannel";
            if (BaseUtils.checkFileIsExist(chanelFile)) {
                String channel = BaseUtils.ReadFile(chanelFile);
                if (!TextUtils.isEmpty(channel) && channel.length() >= 5 && BaseUtils.checkNumString(channel)) {
                    MyLog.d(TAG, "load customer xjchannel:" + channel);
                    return channel;
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    public void specialChannelCustomization() {
        String channel = BaseUtils.getChannelID(context);
        if (TextUtils.isEmpty(channel)) {
            return;
        }
    }

    /**
     * True when the paired-list preferences file holds any entry. A failure while reading counts
     * as no pairs.
     */
    private boolean hasPairedDevices() {
        SharedPreferences mSharedPrefs = context.getSharedPreferences("com.sellator.sylelin.paired.list",
                Context.MODE_MULTI_PROCESS);
        try {
            Map<String, ?> allPairs = mSharedPrefs.getAll();
            if (!allPairs.isEmpty() && allPairs.size() > 0)
                return true;
        } catch (Exception exception) {
        }
        return false;
    }

    /**
     * Without the channel package, the id comes only from the file and no binding is attempted.
     * Otherwise the result is the remote id, a stored fallback, or null.
     */
    private String fetchCustomerId() {

        if (!BaseUtils.checkPackageInstalled(context, "com.sharjie.customer")) {
            MyLog.d(TAG, "no customer channel app");
            return readChannelFromFile();
        }

        int nTry = maxRetryCount;
        try {
            while (true) {
                // Each pass that is still unconnected restarts and rebinds, then waits 500 ms for
                // the callback.
                if (!connected) {
                    reconnectService();
                    Thread.sleep(500);
                }

                MyLog.i(TAG, "try Count:" + nTry);
                // Trace: nTry is 3, 2, 1 and then 0 across the checks, and only the fourth check
                // is true. This allows at most four passes, or about two seconds of sleep.
                if (connected || nTry-- <= 0)
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String cid = null;
            // Copied to a local so that a disconnect callback clearing the field during this call
            // cannot cause a null dereference.
            RemoteService service = remoteService;

            if (!connected || service == null) {
                MyLog.i(TAG, "get customer error:" + cid);
                // The bind request stays registered while not connected, so it is dropped here.
                try {
                    context.unbindService(serviceConnection);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Pre-increment means the first three failures return null. From the fourth
                // failure the stored "userId" is returned, and from the seventh the channel app is
                // also launched.
                if (++connectFailCount > 3) {
                    cid = new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName()).load(context, "userId", null);
                }
                if (connectFailCount > 6) {
                    MyLog.e(TAG, "force start customer channel app!!!");
                    BaseUtils.openAppPure(context, "com.sharjie.customer", null);
                }
                return cid;
            }
            cid = service.getCustomerId();
            MyLog.i(TAG, "get customer:" + cid);
            // Drops the binding as soon as the id is read, so the service is not held between
            // fetches.
            release();

            // Runs for each successful fetch. The defaults inside mostly apply only on first use
            // because of their contains checks.
            applyCustomerChannel(cid); // 特定通道定制

            return cid;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A non-null binder while unconnected is treated as stale and released before the service is
     * started and bound again.
     */
    private void reconnectService() {
        if (!connected) {
            if (remoteService != null) {
                MyLog.d(TAG, "reconnect-----");
                release();
            } else {
                MyLog.d(TAG, "reinit-----");
            }

            startRemoteService();
            bindCustomerService();
        }
    }

    /**
     * Most blocks write a preference only when its key is absent, so stored values are kept and
     * in-memory AppConfig or ImsConstant flags change only on that first write. The blocks are
     * independent, so one id can match several of them. For example, "080275" sets the voice key,
     * disableVad, ktvFirst and the KTV package.
     */
    private void applyCustomerChannel(String channelId) {
        if (TextUtils.isEmpty(channelId))
            return;
        SharedPrefsCtl shredPrefCtl = new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName());
        String prefKey;

        // On first use, saves engine type 2 and sends its engine name to the monitor service, so
        // the running engine follows the stored choice.
        if (channelId.equals("080170")) {
            prefKey = "speechEngine";
            if (!shredPrefCtl.contains(context, prefKey)) {
                shredPrefCtl.save(context, prefKey, 2);

                String engineInfo = SpeechEngineUtil.engineTypeToName(2);
                SystemUtils.sendActionToMonitorService(context, "asr.engine", engineInfo);
            }

            prefKey = "defaultPackageKtv";
            if (!shredPrefCtl.contains(context, prefKey)) {
                String defaultPackage;
                // The first package name is chosen when installed, and the second is stored
                // otherwise, whether or not it is installed.
                if (BaseUtils.checkPackageInstalled(context, "com.tvata.smartv.ktv"))
                    defaultPackage = "com.tvata.smartv.ktv";
                else
                    defaultPackage = "com.tvata.smarttv.ktv";
                shredPrefCtl.save(context, prefKey, defaultPackage);
            }

            // Runs on every fetch for this channel, not only when the preference was first
            // written.
            YmKtvController ymKtvController = YmKtvController.getInstance(context);
            ymKtvController.setValid();
        }

        if (channelId.equals("080359")) {
            prefKey = "defaultPackageKtv";
            if (!shredPrefCtl.contains(context, prefKey)) {
                String defaultPackage;
                if (BaseUtils.checkPackageInstalled(context, "com.tvata.smartv.ktv"))
                    defaultPackage = "com.tvata.smartv.ktv";
                else
                    defaultPackage = "com.tvata.smarttv.ktv";
                shredPrefCtl.save(context, prefKey, defaultPackage);
            }

            YmKtvController ymKtvController = YmKtvController.getInstance(context);
            ymKtvController.setValid();
        }

        if (channelId.equals("080209")) {
            prefKey = "muteRecording";
            if (!shredPrefCtl.contains(context, prefKey)) {
                shredPrefCtl.save(context, prefKey, false);
                AppConfig.muteRecording = false;
            }
        }

        if (channelId.equals("080178")) {
            // 设置连续指令禁掉
            prefKey = "disableImsContinuous";
            if (!shredPrefCtl.contains(context, prefKey)) {
                shredPrefCtl.save(context, prefKey, true);
                ImsConstant.DISABLE_IMS_CONTINUOUS_INPUT = true;
            }
        }

        if (channelId.equals("080188") || channelId.equals("080221") || channelId.equals("080222") ||
                channelId.equals("080275") || channelId.equals("080229") || channelId.equals("080204")) {
            // 语音按键
            prefKey = "voiceKeyScanCode";
            if (!shredPrefCtl.contains(context, prefKey)) {
                // Scan code 194 is saved once and sent to AIMonitorService as a voice-key input
                // action, so the listener picks it up without a restart.
                int scanCanode = 194;
                MyLog.d("VoiceKey", "add customer voice keyScanCode " + scanCanode);
                shredPrefCtl.save(context, prefKey, scanCanode);

                // 通知AI监听服务
                Intent mIntent = new Intent(context, AIMonitorService.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("asr.input.action", "asr.input.voice.key");
                mBundle.putInt("keyCode", scanCanode);
                mIntent.putExtras(mBundle);
                context.startService(mIntent);
            }
        }

        if (channelId.equals("080212")) {
            prefKey = "enableGoogleRc";
            if (!shredPrefCtl.contains(context, prefKey)) {
                shredPrefCtl.save(context, prefKey, true);
                AppConfig.enableGoogleRc = true;
            }
        }

        if (channelId.equals("080142")) {
            DefaultMicInputStream inputStream = DefaultMicInputStream.getInstance();
            // Called on every fetch for this channel, independent of any stored preference.
            inputStream.validReleaseRecorder(false);
        }

        if (channelId.equals("080122") || channelId.equals("080221") || channelId.equals("080222") ||
                channelId.equals("080246") || channelId.equals("080260") || channelId.equals("080264") ||
                channelId.equals("080267") || channelId.equals("080275")) {
            // 关闭vad
            prefKey = "disableVad";
            if (!shredPrefCtl.contains(context, prefKey)) {
                shredPrefCtl.save(context, prefKey, true);
            }
        }

        if (channelId.equals("080073") || channelId.equals("080131") || channelId.equals("080302")
                || channelId.equals("080129")) {
            // 动画顶部显示
            prefKey = "asrAnimationTop";
            if (!shredPrefCtl.contains(context, prefKey)) {
                shredPrefCtl.save(context, prefKey, true);
                AppConfig.asrAnimationTop = true;
            }
        }

        if (channelId.equals("080209") || channelId.equals("080160")) {
            // 关闭语音提示
            prefKey = "disableAsrPrompt";
            if (!shredPrefCtl.contains(context, prefKey)) {
                shredPrefCtl.save(context, prefKey, true);
            }
        }

        if (channelId.equals("080211")) {
            prefKey = "defaultPackageLive";
            if (!shredPrefCtl.contains(context, prefKey)) {
                shredPrefCtl.save(context, prefKey, "com.audiovisual.live");
            }

            prefKey = "defaultPackageVideo";
            if (!shredPrefCtl.contains(context, prefKey)) {
                shredPrefCtl.save(context, prefKey, "com.huaxisoftware.cc");
            }

            prefKey = "defaultPackageMusic";
            if (!shredPrefCtl.contains(context, prefKey)) {
                shredPrefCtl.save(context, prefKey, "com.singtagbox.tvktv");
            }

            prefKey = "defaultPackageKtv";
            if (!shredPrefCtl.contains(context, prefKey)) {
                shredPrefCtl.save(context, prefKey, "com.singtagbox.tvktv");
            }
        }

        if (channelId.equals("080274")) {
            prefKey = "ktvFirst";
            if (!shredPrefCtl.contains(context, prefKey)) {
                shredPrefCtl.save(context, prefKey, true);
            }

            prefKey = "defaultPackageKtv";
            if (!shredPrefCtl.contains(context, prefKey)) {
                shredPrefCtl.save(context, prefKey, "com.player.boxplayer.karaok");
            }
        }

        if (channelId.equals("080275")) {
            prefKey = "ktvFirst";
            if (!shredPrefCtl.contains(context, prefKey)) {
                shredPrefCtl.save(context, prefKey, true);
            }

            prefKey = "defaultPackageKtv";
            if (!shredPrefCtl.contains(context, prefKey)) {
                shredPrefCtl.save(context, prefKey, "com.cxys.imi.ktv");
            }
        }

        if (channelId.equals("080250")) {
            AppConfig.customerChannelFlag = true;
        }

        if (channelId.equals("080360")) {
            // The locale is set on every fetch, while the prompt preference below is written only
            // once.
            LanguageController languageController = LanguageController.getInstance(context);
            languageController.setLangLocale("bn_IN");

            prefKey = "disableAsrPrompt";
            if (!shredPrefCtl.contains(context, prefKey)) {
                shredPrefCtl.save(context, prefKey, true);
            }
        }

        if (channelId.equals("080362") || channelId.equals("080330")) {
            prefKey = "disableKeyevent";
            if (!shredPrefCtl.contains(context, prefKey)) {
                shredPrefCtl.save(context, prefKey, true);
            }
        }

        // The preference is read back after the writes above, so a value just stored for "080362"
        // or "080330" takes effect at once. This step can only clear the flag, never set it.
        String disableKeyevent = "disableKeyevent";
        if (shredPrefCtl.load(context, disableKeyevent, false)) {
            validVoiceKeyEvent = false;
        }
    }

    /**
     * The first caller's context is kept, and contexts passed later are ignored. The lock makes
     * sure only one instance is created.
     */
    public static CustomerController getInstance(Context context) {
        synchronized (CustomerController.class) {
            if (instance == null)
                instance = new CustomerController(context);
        }
        return instance;
    }

    public boolean checkValidVoiceKeyEvent() {
        return validVoiceKeyEvent;
    }

    /**
     * Changes only the in-memory flag and does not write the "disableKeyevent" preference, so the
     * stored value is read again on the next construction.
     */
    public void setValidVoiceKeyEvent(boolean validVoiceKeyEvent) {
        this.validVoiceKeyEvent = validVoiceKeyEvent;
    }
}
