/*
 * Turns a recognized speech string into device actions. processCommand normalizes the text and
 * tests it against an ordered chain of English and Chinese keyword checks. The first match either
 * calls a method on the bound remote interface, opens a settings page, or launches an app by
 * package name. The remote interface comes from binding a service: the connection stores it in
 * remoteService and registers a callback whose handlers only log. No command runs while
 * remoteService is null. Volume, brightness, input-source and display-mode phrases go to helpers
 * that pick a numeric level, flag or direction.
 */
package app.voice.control;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.SystemUtils;
import com.sellator.aispeech.utils.WordsUtils;

import app.device.SystemIntents;
import app.systemui.ipc.AbsenSystemUi;
import app.systemui.ipc.AbsenSystemUiCallback;

public class AbsenVoiceController {
    /**
     * Log tag, also used by the callback stub's handlers.
     */
    private String tag = "AbsenCtrl";
    /**
     * The single shared controller. It is created on the first getInstance call and is never
     * reset.
     */
    private static AbsenVoiceController instance;
    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected or a failed
     * bind. processCommand checks it before any command.
     */
    private AbsenSystemUi remoteService;
    private Context context;

    private AbsenVoiceController(Context context) {
        this.context = context;
        this.remoteService = null;
    }

    /**
     * Lazily creates the one instance. Only the Context from the first call is kept; a later call
     * with another Context still returns the controller that holds the first one.
     */
    public static AbsenVoiceController getInstance(Context context) {
        if (instance == null) {
            instance = new AbsenVoiceController(context);
        }
        return instance;
    }

    /**
     * Android delivers these callbacks on the main thread some time after bindService. So
     * remoteService is set asynchronously, never during bindRemoteService itself.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MyLog.i("BindLog", "onServiceConnected");
            // The proxy is stored before registering, because registerListener does nothing while
            // remoteService is null.
            remoteService = AbsenSystemUi.AbsenSystemUiStub.asInterface(service);

            registerListener();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            MyLog.i("BindLog", "onServiceDisconnected");
            // Unregisters before clearing the reference, since unregisterListener skips the remote
            // call once remoteService is null.
            unregisterListener();
            remoteService = null;
        }
    };

    /**
     * A RemoteException here is only printed; the controller keeps remoteService and works without
     * the callback.
     */
    private void registerListener() {
        if (remoteService != null) {
            MyLog.d("notifyDateChange", "=======>>>register");
            try {
                remoteService.registerCallback(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void unregisterListener() {
        MyLog.d("notifyDateChange", "=======>>>unregister");
        if (remoteService != null) {
            try {
                remoteService.unregisterCallback(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The same stub instance is passed to both registerCallback and unregisterCallback. Each
     * handler only writes its arguments to the log under the tag.
     */
    private AbsenSystemUiCallback.AbsenSystemUiCallbackStub callback = new AbsenSystemUiCallback.AbsenSystemUiCallbackStub() {

        @Override
        public void onSizeChanged(int oldValue, int newValue) {
            MyLog.d(tag, "onLedColorTempCallback, old:" + oldValue + ", new:" + newValue);
        }

        @Override
        public void onVisibilityChanged(int oldValue, int newValue) {
            MyLog.d(tag, "onLedBrightnessCallback, old:" + oldValue + ", new:" + newValue);
        }

        @Override
        public void onModeChanged(int hdmi) {
            MyLog.d(tag, "sourceChangeCallback, hdmi:" + hdmi);
        }

        @Override
        public void onDisplayChanged(int oldValue, int newValue) {
            MyLog.d(tag, "onLedSaturationCallback, old:" + oldValue + ", new:" + newValue);
        }

        @Override
        public void onLayoutChanged(int oldValue, int newValue) {
            MyLog.d(tag, "onLedContrastCallback, old:" + oldValue + ", new:" + newValue);
        }

        @Override
        public void onStatusChanged(int state, int hdmi) {
            MyLog.d(tag, "sourceConnectCallback, state:" + state + ", hdmi:" + hdmi);
        }
    };

    /**
     * Binds by explicit action and package, and the service is created if needed; the proxy
     * arrives later through connection. Any exception thrown by bindService is printed, and
     * remoteService is left null.
     */
    public void bindRemoteService() {
        MyLog.d(tag, "initConnect");
        Intent intent = new Intent("com.absen.systemui.SERVICE");
        intent.setPackage("com.absen.systemui");

        try {
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
            remoteService = null;
        }
    }

    /**
     * Returns true when a check claims the phrase. Returns false when nothing matched, the service
     * is not yet bound, or an exception is thrown. Checks run top to bottom and the first match
     * wins, so their order decides ambiguous phrases.
     */
    public boolean processCommand(String asrResult) {
        MyLog.d(tag, "raw:" + asrResult);
        try {
            // Binding is asynchronous, so remoteService is still null right after
            // bindRemoteService. The first call after a disconnect therefore returns false, and
            // only a later call, made after onServiceConnected, can act.
            if (remoteService == null) {
                bindRemoteService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (remoteService == null) {
                MyLog.d(tag, "初始化失败");
                return false;
            }
            // The lowercased text goes through deleteSpecialWord with a space and then a hyphen,
            // and the checks below look for joined forms such as "turnonwifi" or "eyecomfortmode".
            // A null input throws here and is caught below, giving false.
            asrResult = WordsUtils.deleteSpecialWord(asrResult.toLowerCase(), " ");
            asrResult = WordsUtils.deleteSpecialWord(asrResult, "-");
            MyLog.d(tag, "raw:" + asrResult);

            //打开xxx
            boolean handled = handleOpenCommand(asrResult);
            // App and page launches are tried first. A false from handleOpenCommand, whether from
            // its explicit false branches or a failed app launch, lets the phrase fall through to
            // the checks below.
            if (handled) {
                return true;
            }

            //wifi设置
            if ((asrResult.contains("开") && !asrResult.contains("热点") && (asrResult.contains("wifi") || asrResult.contains("无线网络")))
                    || (asrResult.contains("设置") && (asrResult.contains("wifi") || asrResult.contains("无线网络")))) {
                // Any phrase with 设置, or with 开 but no 热点, next to wifi is caught by this block. The 关 wifi check
                // further down is only reached by phrases with neither. 设置 wins over 开, so
                // "打开wifi设置" opens the settings page.
                if (asrResult.contains("设置")) {
                    SystemIntents.openWifiSetting(context);
                } else {
                    remoteService.setAlwaysOn(true);
                    MyLog.d(tag, "open wifi");
                }
                return true;
            }
            // English hotspot checks come before the Chinese ones, and close forms are tested
            // before open forms. So a phrase containing both a close and an open verb is treated
            // as close.
            if ((asrResult.contains("close") || asrResult.contains("disable") || asrResult.contains("turnoff") || asrResult.contains("switchoff")) && asrResult.contains("hotspot")) {
                remoteService.setRecentsVisible(false);
                MyLog.d(tag, "close hotspot");
                return true;
            }
            if ((asrResult.contains("open") || asrResult.contains("enable") || asrResult.contains("turnon") || asrResult.contains("switchon")) && asrResult.contains("hotspot")) {
                remoteService.setRecentsVisible(true);
                MyLog.d(tag, "open hotspot");
                return true;
            }
            if (asrResult.contains("关") && asrResult.contains("热点")) {
                remoteService.setRecentsVisible(false);
                MyLog.d(tag, "close hotspot");
                return true;
            }
            if (asrResult.contains("开") && asrResult.contains("热点")) {
                remoteService.setRecentsVisible(true);
                MyLog.d(tag, "open hotspot");
                return true;
            }
            // The English wifi forms can only be reached by phrases that the first wifi block did
            // not take.
            if ((asrResult.contains("close") || asrResult.contains("disable") || asrResult.contains("turnoff") || asrResult.contains("switchoff")) && asrResult.contains("wifi")) {
                remoteService.setAlwaysOn(false);
                MyLog.d(tag, "close wifi");
                return true;
            }
            if ((asrResult.contains("open") || asrResult.contains("enable") || asrResult.contains("turnon") || asrResult.contains("switchon")) && asrResult.contains("wifi")) {
                remoteService.setAlwaysOn(true);
                MyLog.d(tag, "open wifi");
                return true;
            }
            if (asrResult.contains("关") && (asrResult.contains("wifi") || asrResult.contains("无线网络"))) {
                remoteService.setAlwaysOn(false);
                MyLog.d(tag, "close wifi");
                return true;
            }

            // Closes the voice view first. It then calls getMode on a separate thread after a 200
            // ms sleep, so this method returns true at once without waiting. A failure inside the
            // thread is only logged and does not change the result.
            if (asrResult.contains("截屏") || asrResult.contains("截个屏") || asrResult.contains("screenshot")) {
                SystemUtils.forceCloseAsrView(context);
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(200);
                            remoteService.getMode();

                        } catch (Exception e) {
                            MyLog.e("screen shot", e.toString());
                        }
                    }
                }.start();
                MyLog.d(tag, "screen shot");
                return true;
            }
            // Off forms with 关, 停 or 禁 are tested before the on forms. So a phrase holding both an
            // off and an on character is handled as off.
            if (((asrResult.contains("关") || asrResult.contains("停") || asrResult.contains("禁"))
                    && asrResult.contains("护眼"))) {
                remoteService.setImmersive(false);
                MyLog.d(tag, "disable eye comfort mode");
                return true;
            }
            if (((asrResult.contains("启") || asrResult.contains("开")) && asrResult.contains("护眼"))) {
                remoteService.setImmersive(true);
                MyLog.d(tag, "enable eye comfort mode");
                return true;
            }
            // Only the enable list accepts "changeto", so "changetoeyecomfortmode" enables the
            // mode.
            if ((asrResult.contains("close") || asrResult.contains("disable") || asrResult.contains("turnoff") || asrResult.contains("switchoff")) && asrResult.contains("eyecomfortmode")) {
                remoteService.setImmersive(false);
                MyLog.d(tag, "disable eye comfort mode");
                return true;
            }
            if ((asrResult.contains("open") || asrResult.contains("enable") || asrResult.contains("turnon") || asrResult.contains("changeto") || asrResult.contains("switchon")) && asrResult.contains("eyecomfortmode")) {
                remoteService.setImmersive(true);
                MyLog.d(tag, "enable eye comfort mode");
                return true;
            }
            // Page phrases pass true to setDarkMode for previous and false for next. The English
            // forms below also accept exact single words with or without a trailing period, e.g.
            // "next.".
            if (asrResult.contains("上一页")) {
                remoteService.setDarkMode(true);
                MyLog.d(tag, "Previous Page");
                return true;
            }
            if (asrResult.contains("下一页")) {
                remoteService.setDarkMode(false);
                MyLog.d(tag, "Next Page");
                return true;
            }
            if (asrResult.contains("previous page") || asrResult.contains("previouspage") || asrResult.equals("previous.") || asrResult.equals("goback.") || asrResult.equals("previous") || asrResult.equals("goback")) {
                remoteService.setDarkMode(true);
                MyLog.d(tag, "Previous Page");
                return true;
            }
            if (asrResult.contains("next page") || asrResult.contains("nextpage") || asrResult.equals("next.") || asrResult.equals("continue.") || asrResult.equals("next") || asrResult.equals("continue")) {
                remoteService.setDarkMode(false);
                MyLog.d(tag, "Next Page");
                return true;
            }

            // Any phrase with one of these source words ends here, with handleInputSource's result
            // returned as is. For example, a phrase with only "windows" or 高清口 and no switch or
            // open word returns false.
            if (asrResult.contains("hdmi") || asrResult.contains("高清口") || asrResult.contains("signal")
                    || asrResult.contains("windows") || asrResult.contains("typec") || asrResult.contains("android") || asrResult.contains("信号源")) {
                return handleInputSource(asrResult);
            }


            // Volume words are checked before brightness, so a phrase naming both, e.g. 声音和亮度, is
            // treated as volume. handleVolume returns true once entered, even when no branch calls
            // the service.
            if (asrResult.contains("音量") || asrResult.contains("声音") || asrResult.contains("静音")
                    || asrResult.contains("大声") || asrResult.contains("小声") || asrResult.contains("volume")
                    || asrResult.contains("unmute") || asrResult.contains("mute") || asrResult.contains("音乐大一点")
                    || asrResult.contains("音乐小一点")) {
                return handleVolume(asrResult);
            }
            // English brightness phrases need both a direction word and "brightness". Since these
            // are substring tests, "brightnessup" matches through "up".
            if (asrResult.contains("背光") || asrResult.contains("亮度") || asrResult.contains("亮一点")
                    || asrResult.contains("暗一点") || asrResult.contains("太亮") || asrResult.contains("太暗")
                    || ((asrResult.contains("change") || asrResult.contains("adjust") || asrResult.contains("higher")
                    || asrResult.contains("up") || asrResult.contains("lower") || asrResult.contains("brighter")
                    || asrResult.contains("dimmer") || asrResult.contains("down")) && asrResult.contains("brightness"))) {
                return handleBrightness(asrResult);
            }
            // handleDisplayMode's false is returned directly, so the power and screen checks below
            // never see a phrase containing 模式 or mode. For example, 切换到护眼模式 has no on or off
            // character, so it reaches this point and returns false.
            if (asrResult.contains("模式") || asrResult.contains("mode")) {
                return handleDisplayMode (asrResult);
            }
            // Matches only when 关机 ends the phrase, or when the phrase is exactly "shutdown". The
            // action taken is the getVersion call.
            if (asrResult.endsWith("关机") || asrResult.equals("shutdown")) {
                remoteService.getVersion();
                MyLog.d(tag, "power off");
                return true;
            }
            // Screen phrases mostly need an exact match on the joined form, e.g. "screenoff";
            // otherwise "turnoff" together with "screen" is enough. Off passes false to
            // setNotificationsEnabled and on passes true.
            if (asrResult.equals("熄屏") || asrResult.equals("关闭屏幕") || asrResult.equals("关闭显示") || asrResult.equals("屏幕黑屏")
                || asrResult.equals("screenoff") || (asrResult.contains("turnoff") && asrResult.contains("screen"))) {
                remoteService.setNotificationsEnabled(false);
                MyLog.d(tag, "screen off");
                return true;
            }
            if (asrResult.equals("唤醒") || asrResult.equals("打开屏幕") || asrResult.equals("打开显示") || asrResult.equals("wakeup") || asrResult.equals("screenon")
                    || (asrResult.contains("turnon") && asrResult.contains("screen"))) {
                remoteService.setNotificationsEnabled(true);
                MyLog.d(tag, "wake up, screen on");
                return true;
            }

        } catch (NullPointerException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }


        return false;
    }
    /**
     * In each condition && binds tighter than ||, so a verb is required only for the contains
     * forms, while exact words such as "timer." match on their own. Named pages go to
     * getPropertyValue with a fixed key and return true. Apps start by package name and return
     * whatever openAppPure returns. Order matters: "openwifisettings" contains "open" and
     * "settings", so it opens the settings key here before the wifi settings check is reached.
     */
    private boolean handleOpenCommand (String asrResult) throws RemoteException {
        //打开计时器
        if ((asrResult.contains("open") || asrResult.contains("turnon"))
                && asrResult.contains("timer")
                || asrResult.equals("timer") || asrResult.equals("timer.")
                || asrResult.contains("打开计时器")) {
            remoteService.getPropertyValue("timer");
            return true;
        }
        //打开文件管理
        if ((asrResult.contains("open") || asrResult.contains("turnon"))
                && (asrResult.contains("filemanager") || asrResult.contains("filebrowser") || asrResult.contains("fileexplorer"))
                || asrResult.equals("filebrowser") || asrResult.equals("esfilebrowser") || asrResult.equals("filemanager")
                || asrResult.equals("filebrowser.") || asrResult.equals("fileexplorer") || asrResult.equals("esfilebrowser.") || asrResult.equals("filemanager.")
                || (asrResult.contains("打开") && asrResult.contains("文件管理"))
                || (asrResult.contains("打开") && asrResult.contains("文件浏览器"))) {
            remoteService.getPropertyValue("file manager");
            return true;
        }
        //打开浏览器
        if ((asrResult.contains("open") || asrResult.contains("turnon"))
                && (asrResult.contains("chrome") || asrResult.contains("webbrowser"))
                || asrResult.equals("chrome") || asrResult.equals("webbrowser")
                || asrResult.equals("chrome.") || asrResult.equals("webbrowser.")
                || (asrResult.contains("打开") && asrResult.contains("浏览器"))) {
            return BaseUtils.openAppPure(context, "com.android.chrome", null);
        }
        //视频播放器
        if ((asrResult.contains("open") || asrResult.contains("turnon"))
                && (asrResult.contains("vlc") || asrResult.contains("videoplayer"))
                || asrResult.equals("vlc") || asrResult.equals("videoplayer")
                || asrResult.equals("vlc.") || asrResult.equals("videoplayer.")
                || (asrResult.contains("打开") && asrResult.contains("视频播放器"))) {
            return BaseUtils.openAppPure(context, "org.videolan.vlc", null);
        }
        //打开应用安装
        if ((asrResult.contains("open") || asrResult.contains("turnon")) && (asrResult.contains("screenprojection")) || asrResult.equals("screenprojection") || asrResult.equals("screenprojection.") || asrResult.contains("无线投屏") || asrResult.equals("apkinstall") || asrResult.equals("apkinstall.") || asrResult.contains("应用安装")) {
            return false;
        }
        //打开批注
        if ((asrResult.contains("open") || asrResult.contains("turnon")) && (asrResult.contains("comment")) || asrResult.equals("comment") || asrResult.equals("comment.") || asrResult.contains("打开批注")) {
            remoteService.getPropertyValue("annotation");
            return true;
        }
        //白板
        if ((asrResult.contains("open") || asrResult.contains("turnon")) && (asrResult.contains("whiteboard")) || asrResult.equals("whiteboard") || asrResult.equals("whiteboard.") || asrResult.contains("打开白板")) {
            remoteService.getPropertyValue("whiteboard");
            return true;
        }

        //wps office
        if ((asrResult.contains("open") || asrResult.contains("turnon")) && (asrResult.contains("wps") || asrResult.contains("office"))
                || asrResult.equals("wps") || asrResult.equals("office") || asrResult.equals("wpsoffice")
                || asrResult.equals("wps.") || asrResult.equals("office.") || asrResult.equals("wpsoffice.")
                || (asrResult.contains("打开") && asrResult.contains("wps"))
                || (asrResult.contains("打开") && asrResult.contains("办公软件"))) {
            return BaseUtils.openAppPure(context, "cn.wps.moffice_eng", null);
        }

        //节目播控
        if ((asrResult.contains("open") || asrResult.contains("turnon")) && (asrResult.contains("program"))
                || asrResult.equals("program") || asrResult.equals("program.")
                || asrResult.contains("打开节目播控")
                || asrResult.contains("制作节目")) {
            return false;
        }
        //设置
        if ((asrResult.contains("open") || asrResult.contains("turnon")) && (asrResult.contains("settings"))
                || asrResult.equals("settings") || asrResult.equals("settings.")
                || asrResult.contains("打开设置")
                || asrResult.equals("设置")) {
            remoteService.getPropertyValue("settings");
            return true;
        }
        //欢迎使用
        if ((asrResult.contains("open") || asrResult.contains("turnon")) && (asrResult.contains("welcome"))
                || asrResult.contains("打开欢迎")) {
            remoteService.getPropertyValue("welcome");
            return true;
        }
        return false;
    }

    /**
     * Chooses one integer for getFlags: 2 for the second HDMI input, 1 for any other hdmi phrase,
     * 4 for windows or 内置电脑, 0 for android, 3 for typec. hdmi2 is tested first because every hdmi2
     * phrase also contains "hdmi". Non-HDMI sources need a switch or open word, or "signal", and
     * otherwise give false.
     */
    private boolean handleInputSource(String asrResult) throws RemoteException {
        asrResult = WordsUtils.deleteSpecialWord(asrResult, " ");
        if (asrResult.contains("hdmi2") || asrResult.contains("hdmitwo") || asrResult.contains("hdmi二")) {
            remoteService.getFlags(2);
        } else if (asrResult.contains("hdmi")) {
            remoteService.getFlags(1);
        } else if (((asrResult.contains("内置电脑") || asrResult.contains("windows"))
                && (asrResult.contains("切换") || asrResult.contains("打开")))
                || (asrResult.contains("windows") && (asrResult.contains("switch") || asrResult.contains("signal")))) {
            remoteService.getFlags(4);
        } else if ((asrResult.contains("android") && (asrResult.contains("switch") || asrResult.contains("signal")))
                || (asrResult.contains("android信号源") || asrResult.contains("安卓信号源"))
                && (asrResult.contains("切换") || asrResult.contains("打开"))) {
            remoteService.getFlags(0);
        } else if ((asrResult.contains("typec") && (asrResult.contains("切换") || asrResult.contains("打开")))
                || (asrResult.contains("typec") && (asrResult.contains("switch") || asrResult.contains("signal")))) {
            remoteService.getFlags(3);
        } else {
            return false;
        }
        return true;
    }

    //音量设置
    private boolean handleVolume(String asrResult) throws RemoteException {
        // 最 with 大 or 高 is tested before the plain direction words, so 音量最大 gives level 100 rather
        // than a single step.
        if (asrResult.contains("最") && (asrResult.contains("大") || asrResult.contains("高"))) {
            remoteService.getBrightness(100);
        } else if (asrResult.contains("最") && (asrResult.contains("小") || asrResult.contains("低"))) {
            remoteService.getBrightness(0);
        } else if (asrResult.contains("max") || asrResult.contains("loudest")) {
            remoteService.getBrightness(100);
        } else if (asrResult.contains("lowest") || asrResult.contains("min")) {
            remoteService.getBrightness(0);
        } else if ((asrResult.contains("小") || asrResult.contains("低") || asrResult.contains("减")
                || asrResult.contains("lower") || asrResult.contains("down"))) {
            // 太 flips the direction. 声音太小了 passes true, the same flag the raise branch sends,
            // while 声音小一点 passes false. In English, only "too" together with "lower" flips it.
            if (asrResult.contains("太") || (asrResult.contains("too") && asrResult.contains("lower"))) {
                remoteService.setGestureEnabled(true);
            } else {
                remoteService.setGestureEnabled(false);
            }
        } else if ((asrResult.contains("大") || asrResult.contains("高") || asrResult.contains("加")
                || asrResult.contains("louder") || asrResult.contains("higher") || asrResult.contains("up"))) {
            if (asrResult.contains("太") || (asrResult.contains("too") && asrResult.contains("higher"))) {
                remoteService.setGestureEnabled(false);
            } else {
                remoteService.setGestureEnabled(true);
            }
        } else if (asrResult.contains("静音") && (asrResult.contains("取消") || asrResult.contains("关"))
                || asrResult.contains("unmute")) {
            remoteService.setKeyguardVisible(false);
        } else if ((asrResult.contains("静音") || asrResult.contains("silent")) || asrResult.contains("mute")) {
            remoteService.setKeyguardVisible(true);
        } else if (asrResult.contains("中") && !asrResult.contains("好声音")
                || asrResult.contains("best") || asrResult.contains("comfort")) {
            remoteService.getBrightness(50);
        } else if (asrResult.contains("设置") && asrResult.contains("打开")) {
            SystemIntents.openSoundSetting(context);
        } else {
            // Last resort: a number written in Chinese is extracted and converted, and values
            // above 100 are lowered to 100 (a converted 150 becomes 100). When no number is found,
            // nothing is called, yet true is still returned.
            String numberChinese = BaseUtils.getChineseNumberString(asrResult);
            if (!TextUtils.isEmpty(numberChinese)) {
                int number = BaseUtils.chineseToNumber(numberChinese);
                number = Math.min(number, 100);
                remoteService.getBrightness(number);
            }
        }
        return true;
    }

    //背光亮度设置
    private boolean handleBrightness(String asrResult) throws RemoteException {
        if (asrResult.contains("最大") || asrResult.contains("最高") || asrResult.contains("最亮")) {
            remoteService.getStatus(100);
        } else if (asrResult.contains("最") && (asrResult.contains("小") || asrResult.contains("低") || asrResult.contains("暗"))) {
            remoteService.getStatus(0);
        } else if (asrResult.contains("max")) {
            remoteService.getStatus(100);
        } else if (asrResult.contains("lowest")) {
            remoteService.getStatus(0);
        } else if ((asrResult.contains("小") || asrResult.contains("低") || asrResult.contains("减") || (asrResult.contains("暗")))) {
            // 太暗 contains 暗 and 太, so it passes true, the brighter step. 太亮 skips this branch,
            // reaches the next one and passes false.
            if (asrResult.contains("太")) {
                remoteService.setBlurEnabled(true);
            } else {
                remoteService.setBlurEnabled(false);
            }
        } else if ((asrResult.contains("大") || asrResult.contains("高") || asrResult.contains("加")
                || asrResult.contains("太亮") || asrResult.contains("亮一点"))) {
            // 亮一点 has no 太, so it passes true. 太亮 passes false.
            if (asrResult.contains("太")) {
                remoteService.setBlurEnabled(false);
            } else {
                remoteService.setBlurEnabled(true);
            }
        } else if ((asrResult.contains("dimmer") || asrResult.contains("lower") || asrResult.contains("down"))){
            if (asrResult.contains("too")) {
                remoteService.setBlurEnabled(true);
            } else {
                remoteService.setBlurEnabled(false);
            }
        } else if (asrResult.contains("brighter") || asrResult.contains("higher") || asrResult.contains("up")){
            if (asrResult.contains("too")) {
                remoteService.setBlurEnabled(false);
            } else {
                remoteService.setBlurEnabled(true);
            }
        }
        else if (asrResult.contains("中")) {
            // 中 sets level 50. The number fallback below caps values above 100 in the same way as
            // handleVolume.
            remoteService.getStatus(50);
        } else {
            String numberChinese = BaseUtils.getChineseNumberString(asrResult);
            if (!TextUtils.isEmpty(numberChinese)) {
                int number = BaseUtils.chineseToNumber(numberChinese);
                number = Math.min(number, 100);
                remoteService.getStatus(number);
            }
        }
        return true;
    }

    /**
     * Maps four named modes to getLevel values: 会议 or meeting to 3, standard or normal to 0, 柔和 or
     * soft to 1, and 影院, theater or movie to 2. Any other phrase returns false.
     */
    private boolean handleDisplayMode(String asrResult) throws RemoteException {
        if (asrResult.contains("会议模式") || asrResult.contains("meetingmode")) {
            remoteService.getLevel(3);
        } else if (asrResult.contains("标准模式") || asrResult.contains("standardmode") || asrResult.contains("normalmode")) {
            remoteService.getLevel(0);
        } else if (asrResult.contains("柔和模式") || asrResult.contains("softmode")) {
            remoteService.getLevel(1);
        } else if (asrResult.contains("影院模式") || asrResult.contains("theatermode") || asrResult.contains("moviemode")) {
            remoteService.getLevel(2);
        } else {
            return false;
        }
        return true;
    }
}
