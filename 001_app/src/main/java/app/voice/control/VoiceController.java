/*
 * Maps one free-form voice command, in English or Chinese, to a system UI action on a remote
 * VoiceService that is reached through an Android bound-service connection. processCommand is the
 * only public entry point: it binds when no service is held, normalizes the text, tries
 * handleAppCommand first and then its own ordered keyword chain, and sends volume, brightness,
 * display-mode and signal-source phrases to their own handlers. Every handler is a first-match
 * if/else chain, so the order of the tests decides which action wins when a phrase holds several
 * keywords. The service field is shared by all of them: the connection callbacks set it and clear
 * it, and every remote call reads it.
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
import app.systemui.VoiceCallback;
import app.systemui.VoiceService;

/**
 * Process-wide singleton; the Context given on the first getInstance call is kept for binding and
 * for opening apps or settings screens.
 */
public class VoiceController {
    /**
     * Created lazily by getInstance with no locking, so it assumes calls come from one thread.
     */
    private static VoiceController instance;
    private Context context;
    /**
     * Remote proxy; it stays null until onServiceConnected runs and goes back to null on
     * disconnect, and processCommand treats null as not ready.
     */
    private VoiceService service;
    private String tag = "SystemUiCtrl";
    /**
     * Bound to the system UI service by connectService; the listener is registered on connect and
     * removed on disconnect.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            MyLog.i("BindLog", "onServiceConnected");
            // Stub.asInterface wraps the raw binder in the AIDL proxy so the typed calls used
            // below can be made.
            service = VoiceService.Stub.asInterface(iBinder);
            registerCallback();
        }

        public void onServiceDisconnected(ComponentName componentName) {
            MyLog.i("BindLog", "onServiceDisconnected");
            // Must run before service is cleared, because unregisterCallback does nothing once
            // service is null.
            unregisterCallback();
            service = null;
        }
    };
    /**
     * Listener passed to the remote service; it only logs the mode and value it receives and
     * changes no state here.
     */
    private VoiceCallback.Stub callback = new VoiceCallback.Stub() {
        @Override
        public void onCallback(int mode, int params) {
            MyLog.d(tag, "onCallback, type:" + mode + ", value:" + params);
        }
    };

    private VoiceController(Context context) {
        this.context = context;
        this.service = null;
    }

    /**
     * Any Context passed after the first call is ignored, because the existing instance is
     * returned.
     */
    public static VoiceController getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceController(context);
        }

        return instance;
    }

    /**
     * Returns true when the command launched or closed an app, so processCommand stops there. It
     * returns false when nothing matched, and also for the apkinstall and program phrases, which
     * lets processCommand go on to its own checks. Each condition relies on && binding tighter
     * than ||: for example "open" && "timer" || equals "timer" matches either a phrase holding
     * both words or the bare word alone.
     */
    private boolean handleAppCommand(String cmd) throws RemoteException {
        if(cmd.contains("open") && cmd.contains("timer") || cmd.equals("timer") || cmd.equals("timer.") || cmd.contains("打开计时器")) {
            service.launchApp("timer");
            return true;
        }
        else if((cmd.contains("close") || cmd.contains("turnoff")) && cmd.contains("timer") || cmd.contains("关闭计时器")) {
            service.closeApp("timer");
            return true;
        }
        else if(cmd.contains("open") && (cmd.contains("filemanager") || cmd.contains("filebrowser") || cmd.contains("fileexplorer")) || cmd.equals("filebrowser") || cmd.equals("esfilebrowser") || cmd.equals("filemanager") || cmd.equals("filebrowser.") || cmd.equals("fileexplorer") || cmd.equals("esfilebrowser.") || cmd.equals("filemanager.") || cmd.contains("打开") && cmd.contains("文件管理") || cmd.contains("打开") && cmd.contains("文件浏览器")) {
            service.launchApp("file manager");
            return true;
        }
        else if((cmd.contains("close") || cmd.contains("turnoff")) && (cmd.contains("filemanager") || cmd.contains("filebrowser") || cmd.contains("fileexplorer")) || cmd.contains("关闭") && cmd.contains("文件管理") || cmd.contains("关闭") && cmd.contains("文件浏览器")) {
            service.closeApp("file manager");
            return true;
        }
        else if(cmd.contains("open") && (cmd.contains("chrome") || cmd.contains("webbrowser")) || cmd.equals("chrome") || cmd.equals("webbrowser") || cmd.equals("chrome.") || cmd.equals("webbrowser.") || cmd.contains("打开") && cmd.contains("浏览器")) {
            service.launchApp("Chrome");
            return true;
        }
        else if((cmd.contains("close") || cmd.contains("turnoff")) && (cmd.contains("chrome") || cmd.contains("webbrowser")) || cmd.contains("关闭") && cmd.contains("浏览器")) {
            service.closeApp("Chrome");
            return true;
        }
        else if(cmd.contains("open") && (cmd.contains("vlc") || cmd.contains("videoplayer")) || cmd.equals("vlc") || cmd.equals("videoplayer") || cmd.equals("vlc.") || cmd.equals("videoplayer.") || cmd.contains("打开") && cmd.contains("视频播放器")) {
            // Returns whatever openAppPure reports for the package, instead of always reporting
            // true as the service branches do.
            return BaseUtils.openAppPure(context,"org.videolan.vlc",null);
        }
        else if((cmd.contains("close") || cmd.contains("turnoff")) && cmd.contains("screenprojection") || cmd.contains("关闭无线投屏")) {
            service.closeApp("toofifi");
            return true;
        }
        else if(cmd.contains("open") && cmd.contains("screenprojection") || cmd.equals("screenprojection") || cmd.equals("screenprojection.") || cmd.contains("无线投屏")) {
            service.launchApp("toofifi");
            return true;
        }
        else if(cmd.equals("apkinstall") || cmd.equals("apkinstall.") || cmd.contains("应用安装")) {
            return false;
        }
        else if(cmd.endsWith("关闭快捷菜单")) {
            service.closeApp("Side");
            return true;
        }
        else if(cmd.endsWith("快捷菜单")) {
            service.launchApp("Side");
            return true;
        }
        else if(cmd.contains("open") && cmd.contains("comment") || cmd.equals("comment") || cmd.equals("comment.") || cmd.contains("打开批注")) {
            service.launchApp("annotation");
            return true;
        }
        else if((cmd.contains("close") || cmd.contains("turnoff")) && cmd.contains("comment") || cmd.contains("关闭批注")) {
            service.closeApp("annotation");
            return true;
        }
        else if((cmd.contains("open") || cmd.contains("turnon")) && cmd.contains("whiteboard") || cmd.equals("whiteboard") || cmd.equals("whiteboard.") || cmd.contains("打开白板")) {
            service.launchApp("whiteboard");
            return true;
        }
        else if(cmd.contains("open") && (cmd.contains("wps") || cmd.contains("office")) || cmd.equals("wps") || cmd.equals("office") || cmd.equals("wpsoffice") || cmd.equals("wps.") || cmd.equals("office.") || cmd.equals("wpsoffice.") || cmd.contains("打开") && cmd.contains("wps") || cmd.contains("打开") && cmd.contains("办公软件")) {
            return BaseUtils.openAppPure(context,"cn.wps.moffice_eng",null);
        }
        else if(cmd.contains("open") && cmd.contains("program") || cmd.equals("program") || cmd.equals("program.") || cmd.contains("打开节目播控") || cmd.contains("制作节目")) {
            return false;
        }
        else if(cmd.contains("open") && cmd.contains("settings") || cmd.equals("settings") || cmd.equals("settings.") || cmd.contains("打开设置") || cmd.equals("设置")) {
            service.launchApp("settings");
            return true;
        }
        else if((cmd.contains("close") || cmd.contains("turnoff")) && cmd.contains("settings") || cmd.contains("关闭设置")) {
            service.closeApp("settings");
            return true;
        }
        else if(cmd.contains("open") && cmd.contains("welcome") || cmd.contains("打开欢迎")) {
            service.launchApp("welcome");
            return true;
        }
        else if((cmd.contains("close") || cmd.contains("turnoff")) && cmd.contains("welcome") || cmd.contains("关闭欢迎")) {
            service.closeApp("welcome");
            return true;
        }

        return false;
    }

    /**
     * Safe to call with no service; a RemoteException is only printed, so the controller keeps
     * working without the listener.
     */
    private void registerCallback() {
        if (service != null) {
            MyLog.d("notifyDateChange", "=======>>>register");
            try {
                service.registerListener(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always returns true, even when no branch fires or no number is found, so processCommand
     * stops after any brightness phrase. The "太" (too) and "too" checks invert the direction: "太暗"
     * (too dark) matches the dim keyword "暗" but raises brightness, while "太亮" (too bright) falls
     * through to the next group and lowers it.
     */
    private boolean handleBrightness(String cmd) throws RemoteException {
        // Absolute extremes are tested first, so "最亮" sets 100 and is not read as a relative step
        // by the later groups.
        if (cmd.contains("最大") || cmd.contains("最高") || cmd.contains("最亮")) {
            service.setBrightness(100);
        } else if (cmd.contains("最") && (cmd.contains("小") || cmd.contains("低") || cmd.contains("暗"))) {
            service.setBrightness(0);
        } else if (cmd.contains("max")) {
            service.setBrightness(100);
        } else if (cmd.contains("lowest")) {
            service.setBrightness(0);
        } else if (cmd.contains("小") || cmd.contains("低") || cmd.contains("减") || cmd.contains("暗")) {
            if (cmd.contains("太")) {
                service.adjustBrightness(true);
            } else {
                service.adjustBrightness(false);
            }
        } else if (cmd.contains("大") || cmd.contains("高") || cmd.contains("加") || cmd.contains("太亮") || cmd.contains("亮一点")) {
            if (cmd.contains("太")) {
                service.adjustBrightness(false);
            } else {
                service.adjustBrightness(true);
            }
        } else if (cmd.contains("dimmer") || cmd.contains("lower") || cmd.contains("down")) {
            if (cmd.contains("too")) {
                service.adjustBrightness(true);
            } else {
                service.adjustBrightness(false);
            }
        } else if (cmd.contains("brighter") || cmd.contains("higher") || cmd.contains("up")) {
            if (cmd.contains("too")) {
                service.adjustBrightness(false);
            } else {
                service.adjustBrightness(true);
            }
        } else if (cmd.contains("中")) {
            service.setBrightness(50);
        } else {
            // Fallback for spoken numbers, such as a percentage in Chinese digits: the numeric
            // part is pulled out, converted, and capped at 100 before it is sent. For example a
            // parsed 150 becomes 100; the lower end is not clamped.
            String numPart = BaseUtils.getChineseNumberString(cmd);

            if (!TextUtils.isEmpty(numPart)) {
                int value = BaseUtils.chineseToNumber(numPart);
                value = Math.min(value, 100);
                service.setBrightness(value);
            }
        }

        return true;
    }

    /**
     * Returns false when no known mode is named; processCommand returns this result directly, so
     * an unmatched "mode" phrase tries no other branch. The integers are the service's own mode
     * codes and are passed through unchanged.
     */
    private boolean handleDisplayMode(String cmd) throws RemoteException {
        if (cmd.contains("会议模式") || cmd.contains("meetingmode")) {
            service.setDisplayMode(3);
        } else if (cmd.contains("标准模式") || cmd.contains("standardmode") || cmd.contains("normalmode")) {
            service.setDisplayMode(0);
        } else if (cmd.contains("柔和模式") || cmd.contains("softmode")) {
            service.setDisplayMode(1);
        } else if (cmd.contains("影院模式") || cmd.contains("theatermode") || cmd.contains("moviemode")) {
            service.setDisplayMode(2);
        } else if (cmd.contains("生动模式") || cmd.contains("vividmode")) {
            service.setDisplayMode(10);
        } else if (cmd.contains("用户模式") || cmd.contains("usermode")) {
            service.setDisplayMode(11);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Phrases that only name a keyword such as "signal" but match no rule return false to the
     * caller.
     */
    private boolean handleSignalSource(String cmd) throws RemoteException {
        cmd = WordsUtils.deleteSpecialWord(cmd, " ");

        // "hdmi2" must be tested before plain "hdmi", because "hdmi2" also contains "hdmi"; with
        // the order reversed the second port would never be chosen.
        if (cmd.contains("hdmi2") || cmd.contains("hdmitwo") || cmd.contains("hdmi二")) {
            service.setSignalSource(2);
        } else if (cmd.contains("hdmi") || cmd.contains("高清口")) {
            service.setSignalSource(1);
        } else if ((cmd.contains("内置电脑") || cmd.contains("windows")) && (cmd.contains("切换") || cmd.contains("打开"))) {
            service.setSignalSource(4);
        } else if (cmd.contains("windows") && (cmd.contains("switch") || cmd.contains("signal"))) {
            service.setSignalSource(4);
        } else if (cmd.contains("android") && (cmd.contains("switch") || cmd.contains("signal"))) {
            service.setSignalSource(0);
        } else if ((cmd.contains("android信号源") || cmd.contains("安卓信号源")) && (cmd.contains("切换") || cmd.contains("打开"))) {
            service.setSignalSource(0);
        } else if (cmd.contains("typec") && (cmd.contains("切换") || cmd.contains("打开"))) {
            service.setSignalSource(3);
        } else if (cmd.contains("typec") && (cmd.contains("switch") || cmd.contains("signal"))) {
            service.setSignalSource(3);
        } else if(cmd.equals("打开信号源") || cmd.equals("opensignal")){
            service.launchApp("source");
        } else if(cmd.equals("关闭信号源") || cmd.equals("closesignal") || cmd.equals("turnoffsignal")){
            service.closeApp("source");
        }
        else {
            return false;
        }
        return true;
    }

    /**
     * Like handleBrightness, it always returns true once chosen. The tests run from absolute
     * (max/min) to relative to mute to numbers. "too" only inverts the step when it appears with
     * "lower" or "higher", while the Chinese "太" inverts it on its own.
     */
    private boolean handleVolume(String cmd) throws RemoteException {
        if (cmd.contains("最") && (cmd.contains("大") || cmd.contains("高"))) {
            service.setVolume(100);
        } else if (cmd.contains("最") && (cmd.contains("小") || cmd.contains("低"))) {
            service.setVolume(0);
        } else if (cmd.contains("max") || cmd.contains("loudest")) {
            service.setVolume(100);
        } else if (cmd.contains("lowest") || cmd.contains("min")) {
            service.setVolume(0);
        } else if (cmd.contains("小") || cmd.contains("低") || cmd.contains("减") || cmd.contains("lower") || cmd.contains("down")) {
            if (cmd.contains("太") || (cmd.contains("too") && cmd.contains("lower"))) {
                service.adjustVolume(true);
            } else {
                service.adjustVolume(false);
            }
        } else if (cmd.contains("大") || cmd.contains("高") || cmd.contains("加") || cmd.contains("louder") || cmd.contains("higher") || cmd.contains("up")) {
            if (cmd.contains("太") || (cmd.contains("too") && cmd.contains("higher"))) {
                service.adjustVolume(false);
            } else {
                service.adjustVolume(true);
            }
        } else if (cmd.contains("静音") && (cmd.contains("取消") || cmd.contains("关"))) {
            service.setMute(false);
        } else if (cmd.contains("unmute")) {
            service.setMute(false);
        } else if (cmd.contains("静音") || cmd.contains("silent") || cmd.contains("mute")) {
            service.setMute(true);
        } else if (cmd.contains("中") && !cmd.contains("好声音")) {
            service.setVolume(50);
        } else if (cmd.contains("best") || cmd.contains("comfort")) {
            service.setVolume(50);
        } else if (cmd.contains("设置") && cmd.contains("打开")) {
            SystemIntents.openSoundSetting(context);
        } else {
            String numPart = BaseUtils.getChineseNumberString(cmd);
            if (!TextUtils.isEmpty(numPart)) {
                int value = BaseUtils.chineseToNumber(numPart);
                value = Math.min(value, 100);
                service.setVolume(value);
            }
        }
        return true;
    }

    /**
     * Logs even when no service is held, but only calls the remote side when a proxy exists;
     * RemoteException is swallowed.
     */
    private void unregisterCallback() {
        MyLog.d("notifyDateChange", "=======>>>unregister");
        if (service != null) {
            try {
                service.unregisterListener(callback);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Returns true when the command was handled and false when the service is unavailable, nothing
     * matched, or a call failed. binding is asynchronous, so on the call that triggers
     * connectService the service is normally still null and that call returns false; later calls
     * find it connected.
     */
    public boolean processCommand(String cmd) {
        MyLog.d(tag, "raw:" + cmd);
        try {
            if(service == null){
                connectService();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        try {
            // A null cmd with a bound service fails at toLowerCase; the NullPointerException
            // handler below turns that into false.
            if (service == null) {
                MyLog.d(tag, "初始化失败");
                return false;
            }
            // The text is lower-cased and then passed through deleteSpecialWord with a space and a
            // hyphen; the matchers below look for joined tokens such as "turnoff", "filemanager"
            // and "eyecomfortmode".
            cmd = WordsUtils.deleteSpecialWord(cmd.toLowerCase(), " ");
            cmd = WordsUtils.deleteSpecialWord(cmd, "-");
            MyLog.d(tag, "raw:" + cmd);

            if(handleAppCommand(cmd)){
                return true;
            }

            // "设置" (settings) takes priority inside this branch: "打开蓝牙设置" opens the Bluetooth
            // settings screen and returns, without switching Bluetooth on.
            if ((cmd.contains("开") && cmd.contains("蓝牙")) || (cmd.contains("蓝牙") && cmd.contains("设置"))) {
                if(cmd.contains("设置")){
                    SystemIntents.openBluetoothSetting(context);
                    return true;
                }
                service.setBluetooth(true);
                MyLog.d(tag, "open bluetooth");
            } else if (cmd.contains("关") && cmd.contains("蓝牙")) {
                service.setBluetooth(false);
                MyLog.d(tag, "close bluetooth");
            } else if ((cmd.contains("close") || cmd.contains("disable") || cmd.contains("turnoff") || cmd.contains("switchoff")) && cmd.contains("bluetooth")) {
                service.setBluetooth(false);
                MyLog.d(tag, "close bluetooth");
            } else if ((cmd.contains("open") || cmd.contains("enable") || cmd.contains("turnon") || cmd.contains("switchon")) && cmd.contains("bluetooth")) {
                service.setBluetooth(true);
                MyLog.d(tag, "open bluetooth");
            } else if ((cmd.contains("开") && (cmd.contains("wifi") || cmd.contains("无线网络"))) || (cmd.contains("设置") && (cmd.contains("wifi") || cmd.contains("无线网络")))) {
                if(cmd.contains("设置")){
                    SystemIntents.openWifiSetting(context);
                    return true;
                }
                service.setWifi(true);
                MyLog.d(tag, "open wifi");
            } else if ((cmd.contains("关") || cmd.contains("close") || cmd.contains("turnoff")) && (cmd.contains("wifi") || cmd.contains("无线网络"))) {
                service.setWifi(false);
                MyLog.d(tag, "close wifi");
            } else if ((cmd.contains("close") || cmd.contains("disable") || cmd.contains("turnoff") || cmd.contains("switchoff")) && cmd.contains("hotspot")) {
                service.setHotspot(false);
                MyLog.d(tag, "close hotspot");
            } else if ((cmd.contains("open") || cmd.contains("enable") || cmd.contains("turnon") || cmd.contains("switchon")) && cmd.contains("hotspot")) {
                service.setHotspot(true);
                MyLog.d(tag, "open hotspot");
            } else if (cmd.contains("关") && cmd.contains("热点")) {
                service.setHotspot(false);
                MyLog.d(tag, "close hotspot");
            } else if (cmd.contains("开") && cmd.contains("热点")) {
                service.setHotspot(true);
                MyLog.d(tag, "open hotspot");
            } else if ((cmd.contains("close") || cmd.contains("disable") || cmd.contains("turnoff") || cmd.contains("switchoff")) && cmd.contains("wifi")) {
                service.setWifi(false);
                MyLog.d(tag, "close wifi");
            } else if ((cmd.contains("open") || cmd.contains("enable") || cmd.contains("turnon") || cmd.contains("switchon")) && cmd.contains("wifi")) {
                service.setWifi(true);
                MyLog.d(tag, "open wifi");
            } else if (cmd.contains("关") && (cmd.contains("wifi") || cmd.contains("无线网络"))) {
                service.setWifi(false);
                MyLog.d(tag, "close wifi");
            } else if (cmd.contains("截屏") || cmd.contains("截个屏") || cmd.contains("screenshot")) {
                SystemUtils.forceCloseAsrView(context);
                // Give the ASR view time to close before capturing the screen
                new Thread() {

                    public void run() {
                        try {
                            sleep(200);
                            service.takeScreenshot();
                        } catch (Exception e) {
                            MyLog.e("screen shot", e.toString());
                        }
                    }
                }.start();

                MyLog.d(tag, "screen shot");
            } else if ((cmd.contains("关") || cmd.contains("停") || cmd.contains("禁")) && cmd.contains("护眼")) {
                service.setEyeComfort(false);
                MyLog.d(tag, "disable eye comfort mode");
            } else if ((cmd.contains("启") || cmd.contains("开")) && cmd.contains("护眼")) {
                service.setEyeComfort(true);
                MyLog.d(tag, "enable eye comfort mode");
            } else if ((cmd.contains("close") || cmd.contains("disable") || cmd.contains("turnoff") || cmd.contains("switchoff")) && cmd.contains("eyecomfortmode")) {
                service.setEyeComfort(false);
                MyLog.d(tag, "disable eye comfort mode");
            } else if ((cmd.contains("open") || cmd.contains("enable") || cmd.contains("turnon") || cmd.contains("changeto") || cmd.contains("switchon")) && cmd.contains("eyecomfortmode")) {
                service.setEyeComfort(true);
                MyLog.d(tag, "enable eye comfort mode");
            } else if (cmd.contains("上一页")) {
                service.turnPage(true);
                MyLog.d(tag, "Previous Page");
            } else if (cmd.contains("下一页")) {
                service.turnPage(false);
                MyLog.d(tag, "Next Page");
            } else if (cmd.contains("previous page") || cmd.contains("previouspage") || cmd.equals("previous.") || cmd.equals("goback.") || cmd.equals("previous")) {
                service.turnPage(true);
                MyLog.d(tag, "Previous Page");
            } else if (cmd.contains("next page") || cmd.contains("nextpage") || cmd.equals("next.") || cmd.equals("continue.") || cmd.equals("next") || cmd.equals("continue")) {
                service.turnPage(false);
                MyLog.d(tag, "Next Page");
            } else if (cmd.contains("hdmi") || cmd.contains("高清口") || cmd.contains("signal") || cmd.contains("windows") || cmd.contains("typec") || cmd.contains("android") || cmd.contains("信号源")) {
                return handleSignalSource(cmd);
            } else if (cmd.contains("音量") || cmd.contains("声音") || cmd.contains("静音") || cmd.contains("大声") || cmd.contains("小声") || cmd.contains("volume") || cmd.contains("unmute") || cmd.contains("mute") || cmd.contains("音乐大一点") || cmd.contains("音乐小一点")) {
                return handleVolume(cmd);
            } else if (cmd.contains("背光") || cmd.contains("亮度") || cmd.contains("亮一点") || cmd.contains("暗一点") || cmd.contains("太亮") || cmd.contains("太暗")) {
                return handleBrightness(cmd);
            } else if ((cmd.contains("change") || cmd.contains("adjust") || cmd.contains("higher") || cmd.contains("up") || cmd.contains("lower") || cmd.contains("brighter") || cmd.contains("dimmer") || cmd.contains("down")) && cmd.contains("brightness")) {
                return handleBrightness(cmd);
            } else if (cmd.contains("模式") || cmd.contains("mode")) {
                return handleDisplayMode(cmd);
            } else if (cmd.endsWith("关机") || cmd.equals("shutdown") || cmd.equals("poweroff")) {
                service.shutdown();
                MyLog.d(tag, "power off");
            } else if (cmd.equals("熄屏") || cmd.equals("关闭屏幕") || cmd.equals("关闭显示") || cmd.equals("屏幕黑屏") || cmd.equals("黑屏") || cmd.equals("screenoff") || (cmd.contains("turnoff") && cmd.contains("screen"))) {
                service.setScreen(false);
                MyLog.d(tag, "screen off");
            } else if (cmd.equals("唤醒") || cmd.equals("打开屏幕") || cmd.equals("打开显示") || cmd.equals("wakeup") || cmd.equals("screenon") || (cmd.contains("turnon") && cmd.contains("screen"))) {
                service.setScreen(true);
                MyLog.d(tag, "wake up, screen on");
            } else if (cmd.equals("返回主页") || cmd.equals("home") || cmd.equals("lunchhome") || cmd.equals("gohome")) {
                service.goHome();
                MyLog.d(tag, "go home");
            } else if (cmd.equals("返回") || cmd.equals("back") || cmd.equals("goback")) {
                service.goBack();
                MyLog.d(tag, "go back");
            } else if (cmd.equals("cleanup") || ((cmd.contains("清理") || cmd.contains("加速") || cmd.contains("优化") || cmd.contains("clean") || cmd.contains("accelerate")) && (cmd.contains("系统") || cmd.contains("内存") || cmd.contains("设备") || cmd.contains("缓存") || cmd.contains("system") || cmd.contains("device") || cmd.contains("ram")))) {
                service.cleanUp();
                MyLog.d(tag, "clean up");
            } else {
                return false;
            }

            return true;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses an explicit intent, with action and package, so only that package's service is bound.
     * BIND_AUTO_CREATE starts the service if needed, and the proxy arrives later through
     * onServiceConnected.
     */
    public void connectService() {
        MyLog.d(tag, "initConnect");
        Intent i = new Intent("com.ada.action.adasystemui");
        i.setPackage("com.ada.adasystemui");
        try {
            context.bindService(i, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
            service = null;
        }
    }
}
