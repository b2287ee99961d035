/*
 * Turns recognized speech text into control commands for a display service. processCommand
 * normalizes the text, tries app-launch phrases first, then matches network, screenshot,
 * eye-protection and paging phrases itself, and hands signal-source, volume, brightness and
 * display-mode phrases to dedicated handlers. Every command ends in sendCommand, which starts the
 * service named by the static servicePackage with an action string and a JSON or empty parameter.
 * servicePackage starts from a built-in default, is switched on newer Android releases, and may be
 * replaced from a file under Download that the constructor reads and can ask a TV manager app to
 * rewrite in the background. A single instance is created lazily and keeps the Context passed on
 * the first call.
 */
package app.voice.control;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.SystemUtils;
import com.sellator.aispeech.utils.WordsUtils;
import com.sellator.aispeechgl.R;

import app.device.SystemIntents;

import java.io.File;

import org.json.JSONObject;

public class NovaVoiceController {
    /**
     * Package that receives every command intent and whose installation gates processCommand; it
     * is static, so changes made by the constructor, loadServicePackage or the background refresh
     * all apply to the one shared instance.
     */
    private static String servicePackage = "com.nova.api.service";
    private Context context;
    private String tag = "NovaController";

    /**
     * Lazily created singleton; the Context of the first getInstance call is the one kept for all
     * later service starts and package checks.
     */
    private static NovaVoiceController instance;

    private NovaVoiceController(Context context) {
        this.context = context;
        // On API 35 and later the default target is switched before initServicePackage runs, so a
        // package read from the file still takes precedence over either default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            servicePackage = "nova.priv.terminal.screen";
        }
        initServicePackage();
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static NovaVoiceController getInstance(Context context) {
        if (instance == null) {
            instance = new NovaVoiceController(context);
        }

        return instance;
    }

    /**
     * Reads the package name from the given file, strips CR and LF, and accepts it only if more
     * than six characters remain, e.g. "com.a.b\n" becomes "com.a.b" (7 characters) and is
     * accepted while "a.b" is not; returns true only when servicePackage was replaced, and any
     * read failure is swallowed and reported as false.
     */
    private boolean loadServicePackage(String path) {
        try {
            if (BaseUtils.checkFileIsExist(path)) {
                String packageContent = BaseUtils.ReadFile(path);
                packageContent = WordsUtils.deleteSpecialWord(packageContent, "\n");
                packageContent = WordsUtils.deleteSpecialWord(packageContent, "\r");
                if (!TextUtils.isEmpty(packageContent) && packageContent.length() > 6) {
                    servicePackage = packageContent;
                    MyLog.d(tag, "got service package," + servicePackage);
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Matches app-launch phrases in the already normalized text and returns true only when a
     * command was sent. Branches are tried top to bottom and the first match wins; English phrases
     * match either an "open"/"turnon" word plus a keyword or the bare keyword, optionally ending
     * in a period, e.g. "opentimer", "timer" or "timer.". Because processCommand calls this first,
     * a phrase matching here never reaches the other handlers.
     */
    private boolean handleAppLaunch(String value) {
        if ((value.contains("open") || value.contains("turnon")) && value.contains("timer") ||
                value.equals("timer") || value.equals("timer.") || value.contains("打开计时器")) {
            return openApp("com.meexus.timer", "Timer");
        } else if ((value.contains("open") || value.contains("turnon")) && (value.contains("filemanager") || value.contains("filebrowser") || value.contains("fileexplorer")) ||
                value.equals("filebrowser") || value.equals("esfilebrowser") || value.equals("filemanager") ||
                value.equals("filebrowser.") || value.equals("fileexplorer") || value.equals("esfilebrowser.") || value.equals("filemanager.") ||
                value.contains("打开") && (value.contains("文件管理") || value.contains("文件浏览器"))) {
            // The first file browser is tried silently; only if it is missing does openApp try the
            // second one, which speaks the failure message when that one is absent too.
            if (openAppIfInstalled("com.estrongs.android.pop", "File Explorer", false)) {
                return true;
            } else if (openApp("com.nova.filemanager", "File Explorer")) {
                return true;
            }
            return false;
        } else if ((value.contains("open") || value.contains("turnon")) && (value.contains("chrome") || value.contains("webbrowser")) ||
                value.equals("chrome") || value.equals("webbrowser") || value.equals("chrome.") || value.equals("webbrowser.") || (value.contains("打开") && value.contains("浏览器"))) {
            return openApp("com.android.chrome", "Chrome");
        } else if ((value.contains("open") || value.contains("turnon")) && (value.contains("vlc") || value.contains("videoplayer")) ||
                value.equals("vlc") || value.equals("videoplayer") || value.equals("vlc.") || value.equals("videoplayer.") || (value.contains("打开") && value.contains("视频播放器"))) {
            return openApp("org.videolan.vlc", "VLC");
        } else if ((value.contains("open") || value.contains("turnon")) && value.contains("screenprojection") ||
                value.equals("screenprojection") || value.equals("screenprojection.") || value.contains("无线投屏")) {
            return openApp("com.android.novaui", "MirrorServer");
        } else if (value.equals("apkinstall") || value.equals("apkinstall.") || value.contains("应用安装")) {
            return openApp("com.amaze.filemanager", "installApp");
        } else if ((value.contains("open") || value.contains("turnon")) && value.contains("comment") ||
                value.equals("comment") || value.equals("comment.") || value.contains("打开批注")) {
            return openApp("com.mphotool.whiteboard", "mark");
        } else if ((value.contains("open") || value.contains("turnon")) && value.contains("whiteboard") ||
                value.equals("whiteboard") || value.equals("whiteboard.") || value.contains("打开白板")) {
            return openApp("com.mphotool.whiteboard", "WhiteBoard");
        } else if ((value.contains("open") || value.contains("turnon")) && (value.contains("wps") || value.contains("office")) ||
                value.equals("wps") || value.equals("office") || value.equals("wpsoffice") ||
                value.equals("wps.") || value.equals("office.") || value.equals("wpsoffice.") ||
                (value.contains("打开") && value.contains("wps")) || (value.contains("打开") && value.contains("办公软件"))) {
            return openApp("cn.wps.moffice_eng", "WPS Office");
        } else if ((value.contains("open") || value.contains("turnon")) && value.contains("program") ||
                value.equals("program") || value.equals("program.") || value.contains("打开节目播控") || value.contains("制作节目")) {
            return openApp("com.nova.program", "program");
        } else if ((value.contains("open") || value.contains("turnon")) && value.endsWith("settings") || value.equals("settings") || value.equals("settings.") ||
                value.endsWith("打开设置") || value.equals("设置")) {
            // "settings" is tested with endsWith, so any text ending in "settings" after an open
            // word, e.g. "opendisplaysettings", lands here; the package name doubles as the
            // description.
            return openApp("com.meexus.settings", "com.meexus.settings");
        } else if (value.contains("打开") && value.endsWith("副屏")) {
            try {
                JSONObject valueObject = new JSONObject();
                valueObject.put("value", "com.meexus.launcher");
                valueObject.put("description", "com.meexus.launcher");
                valueObject.put("action", "DEPUTY");
                return sendCommand("Nova.System.OpenApp", valueObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (value.contains("打开") && value.endsWith("媒体库")) {
            try {
                JSONObject valueObject = new JSONObject();
                valueObject.put("value", "com.nova.program");
                valueObject.put("description", "com.nova.program");
                valueObject.put("action", "MEDIA_LIBRARY");
                return sendCommand("Nova.System.OpenApp", valueObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (value.contains("打开") && (value.endsWith("节目列表") || value.endsWith("节目"))) {
            try {
                JSONObject valueObject = new JSONObject();
                valueObject.put("value", "com.nova.program");
                valueObject.put("description", "com.nova.program");
                valueObject.put("action", "PROGRAM_LIST");
                return sendCommand("Nova.System.OpenApp", valueObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (value.equals("播放当前节目") || value.equals("播放节目")) {
            // Reached only by the two exact phrases; the player command carries an empty
            // parameter.
            return sendCommand("Nova.MediaController.TV.Player", "");
        }

        return false;
    }

    /**
     * Starts the service in servicePackage with the fixed voice action and two extras, KEY_COMMAND
     * (the action name) and KEY_PARAM (usually a JSON object such as {"value":100}, or empty);
     * true means only that the start call didn't throw, not that the service carried the command
     * out.
     */
    private boolean sendCommand(String action, String value) {
        try {
            MyLog.d(tag, "send action:" + action + ", v:" + value);
            Intent intent = new Intent();
            intent.setPackage(servicePackage);
            intent.setAction("nova.intent.action.XIA_JIE_VOICE");
            Bundle bundle = new Bundle();
            bundle.putString("KEY_COMMAND", action);
            bundle.putString("KEY_PARAM", value);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // From Android O on, background services have to be started as foreground services, so
            // startForegroundService is used there and startService before.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Sends the action with an empty parameter, as the screenshot command does.
     */
    private boolean sendSimpleCommand(String action) {
        try {
            return sendCommand(action, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * This and the two wrappers below build {"value": v} with the given int, string or boolean and
     * return sendCommand's result, or false if building the JSON throws.
     */
    private boolean sendIntCommand(String action, int value) {
        try {
            JSONObject valueObject = new JSONObject();
            valueObject.put("value", value);
            return sendCommand(action, valueObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private boolean sendStringCommand(String action, String value) {
        try {
            JSONObject valueObject = new JSONObject();
            valueObject.put("value", value);
            return sendCommand(action, valueObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private boolean sendBooleanCommand(String action, boolean value) {
        try {
            JSONObject valueObject = new JSONObject();
            valueObject.put("value", value);
            return sendCommand(action, valueObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Maps a brightness phrase to an absolute level (0, 50 or 100) or a relative HIGHER/LOWER
     * step; it returns true even when no branch sent anything, so processCommand treats every
     * brightness phrase as handled.
     */
    private boolean handleBrightness(String value) {
        // Extreme checks come before the relative ones because phrases like "最小" also contain "小"
        // and would otherwise step down once instead of going to 0.
        if (value.contains("最大") || value.contains("最高") || value.contains("最亮")) {
            // max brightness
            sendIntCommand("Nova.System.Display.SetBrightness", 100);
        } else if (value.contains("最") && (value.contains("小") || value.contains("低") || value.contains("暗"))) {
            // lowest brightness
            sendIntCommand("Nova.System.Display.SetBrightness", 0);
        } else if (value.contains("max")) {
            // max brightness
            sendIntCommand("Nova.System.Display.SetBrightness", 100);
        } else if (value.contains("lowest")) {
            // lowest brightness
            sendIntCommand("Nova.System.Display.SetBrightness", 0);
        } else if (value.contains("小") || value.contains("低") || value.contains("减") ||
                value.contains("暗")) {
            // "太" (too) inverts the direction: "太暗" (too dark) contains "暗" and so lands in this
            // down branch, but the complaint means brighten, so HIGHER is sent.
            if (value.contains("太")) {
                // adjust brightness up
                sendStringCommand("Nova.System.Display.SetBrightnessRelatively", "HIGHER");
            } else {
                // adjust brightness down
                sendStringCommand("Nova.System.Display.SetBrightnessRelatively", "LOWER");
            }
        } else if (value.contains("大") || value.contains("高") || value.contains("加")
                || value.contains("太亮") || value.contains("亮一点")) {
            // Same inversion in the up branch: "太亮" (too bright) reaches here through its own
            // keyword and sends LOWER.
            if (value.contains("太")) {
                // adjust brightness down
                sendStringCommand("Nova.System.Display.SetBrightnessRelatively", "LOWER");
            } else {
                // adjust brightness up
                sendStringCommand("Nova.System.Display.SetBrightnessRelatively", "HIGHER");
            }
        } else if (value.contains("dimmer") || value.contains("lower") || value.contains("down")) {
            // English mirrors the Chinese rules with "too" as the inverting word; text containing
            // both "down" and "too" sends HIGHER.
            if (value.contains("too")) {
                // adjust brightness up
                sendStringCommand("Nova.System.Display.SetBrightnessRelatively", "HIGHER");
            } else {
                // adjust brightness down
                sendStringCommand("Nova.System.Display.SetBrightnessRelatively", "LOWER");
            }
        } else if (value.contains("brighter") || value.contains("higher") || value.contains("up")) {
            if (value.contains("too")) {
                // adjust brightness down
                sendStringCommand("Nova.System.Display.SetBrightnessRelatively", "LOWER");
            } else {
                // adjust brightness up
                sendStringCommand("Nova.System.Display.SetBrightnessRelatively", "HIGHER");
            }
        } else if (value.contains("中")) {
            // "中" (medium) sets the midpoint, 50.
            sendIntCommand("Nova.System.Display.SetBrightness", 50);
        } else {
            // Fallback for spoken numbers: the Chinese number string found in the text is
            // converted and capped at 100, so 120 is sent as 100; if no number string is found,
            // nothing is sent but true is still returned.
            String cnWord = BaseUtils.getChineseNumberString(value);
            if (!TextUtils.isEmpty(cnWord)) {
                int brForSet = BaseUtils.chineseToNumber(cnWord);
                brForSet = Math.min(brForSet, 100);
                sendIntCommand("Nova.System.Display.SetBrightness", brForSet);
            }
        }

        return true;
    }

    /**
     * Sends one of six display modes by phrase, returning false when none matches so that
     * processCommand also returns false.
     */
    private boolean handleDisplayMode(String value) {
        if (value.contains("会议模式") || value.contains("meetingmode")) {
            // meeting mode
            sendStringCommand("Nova.System.OpenMode", "MODE_MEETING");
        } else if (value.contains("标准模式") || value.contains("standardmode") || value.contains("normalmode")) {
            // standard mode
            sendStringCommand("Nova.System.OpenMode", "MODE_STANDARD");
        } else if (value.contains("柔和模式") || value.contains("softmode")) {
            // soft mode
            sendStringCommand("Nova.System.OpenMode", "MODE_SOFT");
        } else if (value.contains("影院模式") || value.contains("theatermode") || value.contains("moviemode")) {
            // movie mode
           sendStringCommand("Nova.System.OpenMode", "MODE_MOVIE");
        } else if (value.contains("人像模式") || value.contains("skinmode")) {
            // portrait mode
           sendStringCommand("Nova.System.OpenMode", "MODE_PORTRAIT");
        } else if (value.contains("鲜艳模式") || value.contains("vividmode")) {
            // vivid mode
           sendStringCommand("Nova.System.OpenMode", "MODE_VIVID");
        } else {
            return false;
        }

        return true;
    }

    private boolean handleSignalSource(String value) {
        // Spaces are removed again here so the keyword checks hold for text that was not
        // normalized beforehand.
        value = WordsUtils.deleteSpecialWord(value, " ");
        // HDMI 3, 4 and 2 are tested before the bare "hdmi" check, which would otherwise capture
        // "hdmi3" and select HDMI 1; any HDMI mention without a recognized port falls to HDMI 1.
        // Windows and Android inputs need both the source keyword and a switch/open word.
        if (value.contains("hdmi3") || value.contains("hdmithree") || value.contains("hdmi三")) {
            // hdmi_3
            sendStringCommand("Nova.MediaController.TV.SetSource", "INPUT_HDMI_3");
        } else if (value.contains("hdmi4") || value.contains("hdmifour") || value.contains("hdmi四")) {
            // hdmi_4
            sendStringCommand("Nova.MediaController.TV.SetSource", "INPUT_HDMI_4");
        } else if (value.contains("hdmi2") || value.contains("hdmitwo") || value.contains("hdmi二")) {
            // hdmi_2
            sendStringCommand("Nova.MediaController.TV.SetSource", "INPUT_HDMI_2");
        } else if (value.contains("hdmi")) {
            // hdmi_1
            sendStringCommand("Nova.MediaController.TV.SetSource", "INPUT_HDMI_1");
        } else if ((value.contains("内置电脑") || value.contains("windows")) &&
                (value.contains("切换") || value.contains("打开"))) {
            // windows
            sendStringCommand("Nova.MediaController.TV.SetSource", "INPUT_WINDOWS");
        } else if (value.contains("windows") &&
                (value.contains("switch") || value.contains("signal"))) {
            // windows
            sendStringCommand("Nova.MediaController.TV.SetSource", "INPUT_WINDOWS");
        } else if (value.contains("android") &&
                (value.contains("switch") || value.contains("signal"))) {
            // android
            sendStringCommand("Nova.MediaController.TV.SetSource", "INPUT_ANDROID");
        } else if ((value.contains("android信号源") || value.contains("安卓信号源")) &&
                (value.contains("切换") || value.contains("打开"))) {
            // android
            sendStringCommand("Nova.MediaController.TV.SetSource", "INPUT_ANDROID");
        } else if (value.equals("切换信号源") || value.endsWith("打开信号源") ||
                value.endsWith("信号源页面") || value.endsWith("signalsource") ||
                value.endsWith("signalsetting") || value.endsWith("signalsettings") ) {
            // Phrases asking for the signal-source page, rather than a specific input, open the
            // launcher's SIGNAL_SOURCE screen and return the send result.
            try {
                JSONObject valueObject = new JSONObject();
                valueObject.put("value", "com.meexus.launcher");
                valueObject.put("description", "com.meexus.launcher");
                valueObject.put("action", "SIGNAL_SOURCE");
                return sendCommand("Nova.System.OpenApp", valueObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Text with a source keyword but no recognized input returns false, so processCommand
            // reports it unhandled.
            return false;
        }

        return true;
    }

    /**
     * Volume handler laid out like handleBrightness: extremes first, then relative steps,
     * mute/unmute, medium, opening sound settings and finally numeric levels, returning true in
     * every case. Unmute checks come before mute because "unmute" contains "mute" and "取消静音"
     * contains "静音".
     */
    private boolean handleVolume(String value) {
        if (value.contains("最") && (value.contains("大") || value.contains("高"))) {
            // max volume
            sendIntCommand("Nova.System.Display.SetVolume", 100);
        } else if (value.contains("最") && (value.contains("小") || value.contains("低"))) {
            // lowest volume
           sendIntCommand("Nova.System.Display.SetVolume", 0);
        } else if (value.contains("max") || value.contains("loudest")) {
            // max volume
            sendIntCommand("Nova.System.Display.SetVolume", 100);
        } else if (value.contains("lowest") || value.contains("min")) {
            // lowest volume
            sendIntCommand("Nova.System.Display.SetVolume", 0);
        } else if (value.contains("小") || value.contains("低") || value.contains("减")|| value.contains("lower") || value.contains("down")) {
            // The inversion groups as "太" OR ("too" AND "lower"), so "音量太小" (volume too low) steps
            // HIGHER while a plain "小" steps LOWER.
            if (value.contains("太") ||  value.contains("too") && value.contains("lower")) {
                // adjust volume up
                sendStringCommand("Nova.System.Display.SetVolumeRelatively", "HIGHER");
            } else {
                // adjust volume down
                sendStringCommand("Nova.System.Display.SetVolumeRelatively", "LOWER");
            }
        } else if (value.contains("大") || value.contains("高") || value.contains("加")
                || value.contains("louder") || value.contains("higher") || value.contains("up")) {
            // Same grouping in the up branch: "太大" (too loud), or "too" together with "higher",
            // steps LOWER.
            if (value.contains("太") ||  value.contains("too") && value.contains("higher")) {
                // adjust volume down
                sendStringCommand("Nova.System.Display.SetVolumeRelatively", "LOWER");
            } else {
                // adjust volume up
                sendStringCommand("Nova.System.Display.SetVolumeRelatively", "HIGHER");
            }
        } else if (value.contains("静音") && (value.contains("取消") || value.contains("关"))) {
            // unmute volume
            sendBooleanCommand("Nova.System.Volume.Mute", false);
        } else if (value.contains("unmute")) {
            // unmute volume
            sendBooleanCommand("Nova.System.Volume.Mute", false);
        } else if (value.contains("静音") || value.contains("silent") || value.contains("mute")) {
            // mute volume
            sendBooleanCommand("Nova.System.Volume.Mute", true);
        } else if (value.contains("中") && !value.contains("好声音")) {
            // 50% volume
            sendIntCommand("Nova.System.Display.SetVolume", 50);
        } else if (value.contains("best") || value.contains("comfort")){
            // 50% volume
            sendIntCommand("Nova.System.Display.SetVolume", 50);
        } else if (value.contains("设置") && value.contains("打开")) {
            // Sound settings are opened directly through SystemIntents, not through the service.
            SystemIntents.openSoundSetting(context);
        } else {
            // As in handleBrightness, a spoken Chinese number is converted and capped at 100;
            // without one, nothing is sent.
            String cnWord = BaseUtils.getChineseNumberString(value);
            if (!TextUtils.isEmpty(cnWord)) {
                int volForSet = BaseUtils.chineseToNumber(cnWord);
                volForSet = Math.min(volForSet, 100);
                sendIntCommand("Nova.System.Display.SetVolume", volForSet);
            }
        }

        return true;
    }

    /**
     * Resolves servicePackage from the Download/_vspackage file and, when needed, has that file
     * rewritten in the background.
     */
    private void initServicePackage() {
        final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                "Download" + File.separator + "_vspackage";
        // When the file loads and the device has been up for more than 120 s, its value is kept;
        // during the first two minutes after boot, or when no usable file exists, the refresh
        // below runs.
        if (loadServicePackage(path)) {
            if (SystemClock.uptimeMillis() / 1000 > 120) {
                // ignore file check
                return;
            }
        }

        // The refresh needs the TV manager app at version code 3112 or higher; otherwise only an
        // error is logged and servicePackage stays as loaded or defaulted.
        if (BaseUtils.checkPackageInstalled(context, "com.sellator.TVManager")) {
            if (BaseUtils.getPackageVersionCode(context, "com.sellator.TVManager") >= 3112) {
                // supported version, query the property below
            } else {
                MyLog.e(tag, "require ai tvmanager (version code >= 3112)");
                return;
            }
        } else {
            MyLog.e(tag, "require ai tvmanager (version code >= 3112)");
            return;
        }

        try {
            // Runs on a new thread because it sleeps about 3.5 s in total; servicePackage changes
            // only when the reload succeeds, so calls made before then use the earlier value.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The old file is removed first so the later reload can't pick up stale
                        // content if the TV manager fails to write a new one.
                        BaseUtils.deleteFile(path);
                        Thread.sleep(500);

                        // let the tv manager write the service package property into the file
                        String command = "sylelin_log_task getprop persist.voice.service.package > " + path + " \n";
                        // The command text asks the TV manager to write the
                        // persist.voice.service.package system property into the same path.
                        BaseUtils.sendActionToTVManagerService(context, command);

                        // A fixed 3 s wait gives the write time to finish; if the file is still
                        // missing or too short, loadServicePackage returns false and
                        // servicePackage is left unchanged.
                        Thread.sleep(3000);
                        loadServicePackage(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point: returns false without matching anything if the target service package isn't
     * installed, otherwise normalizes the text and returns true when some branch or handler claims
     * it.
     */
    public boolean processCommand(String value) {
        MyLog.d(tag, "raw:" + value);
        if (!isServiceInstalled()) {
            return false;
        }

        try {
            // Lower-casing and removing spaces and hyphens lets keyword checks ignore spacing, so
            // "Turn on Wi-Fi" becomes "turnonwifi".
            value = value.toLowerCase();
            value = WordsUtils.deleteSpecialWord(value, " ");
            value = WordsUtils.deleteSpecialWord(value, "-");
            MyLog.d(tag, "raw:" + value);
            if (handleAppLaunch(value)) {
                return true;
            }

            // && binds tighter than ||, so this matches "开" or "设置" together with "wifi" or
            // "无线网络"; inside, "设置" (settings) opens Wi-Fi settings and anything else enables
            // Wi-Fi. Since "打开" contains "开", "打开wifi" lands here.
            if (value.contains("开") && value.contains("wifi") || value.contains("开") && value.contains("无线网络") ||
                value.contains("设置") && value.contains("wifi") || value.contains("设置") && value.contains("无线网络")) {
                if (value.contains("设置")) {
                    SystemIntents.openWifiSetting(context);
                } else {
                    sendBooleanCommand("Nova.System.NetWork.EnableWiFi", true);
                    MyLog.d(tag, "open wifi");
                }

                return true;
            } else if ((value.contains("close") || value.contains("disable") || value.contains("turnoff") || value.contains("switchoff")) && value.contains("hotspot")) {
                // close hotspot
                sendBooleanCommand("Nova.System.NetWork.EnableHotSpot", false);
                MyLog.d(tag, "close hotspot");
                return true;
            }  else if ((value.contains("open") || value.contains("enable") || value.contains("turnon") || value.contains("switchon")) && value.contains("hotspot")) {
                // open hotspot
                sendBooleanCommand("Nova.System.NetWork.EnableHotSpot", true);
                MyLog.d(tag, "open hotspot");
                return true;
            } else if (value.contains("关") && value.contains("热点")) {
                // close hotspot
                sendBooleanCommand("Nova.System.NetWork.EnableHotSpot", false);
                MyLog.d(tag, "close hotspot");
                return true;
            } else if (value.contains("开") && value.contains("热点")) {
                // open hotspot
                sendBooleanCommand("Nova.System.NetWork.EnableHotSpot", true);
                MyLog.d(tag, "open hotspot");
                return true;
            } else if ((value.contains("close") || value.contains("disable") || value.contains("turnoff") || value.contains("switchoff")) && value.contains("wifi")) {
                // close wifi
                sendBooleanCommand("Nova.System.NetWork.EnableWiFi", false);
                MyLog.d(tag, "close wifi");
                return true;
            }  else if ((value.contains("open") || value.contains("enable") || value.contains("turnon") || value.contains("switchon")) && value.contains("wifi")) {
                // open wifi
                sendBooleanCommand("Nova.System.NetWork.EnableWiFi", true);
                MyLog.d(tag, "open wifi");
                return true;
            } else if (value.contains("关") && (value.contains("wifi") || value.contains("无线网络"))) {
                // close wifi
                sendBooleanCommand("Nova.System.NetWork.EnableWiFi", false);
                MyLog.d(tag, "close wifi");
                return true;
            } else if (value.contains("截屏") || value.contains("截个屏") || value.contains("screenshot")) {
                // screen shot
                sendSimpleCommand("Nova.System.Screenshot");
                MyLog.d(tag, "screen shot");
                return true;
            } else if ((value.contains("关")  || value.contains("停")|| value.contains("禁")) && value.contains("护眼")) {
                sendBooleanCommand("Nova.System.EnableEyeProtectionMode", false);
                MyLog.d(tag, "disable eye comfort mode");

                return true;
            } else if ((value.contains("启")  || value.contains("开")) && value.contains("护眼")) {
                sendBooleanCommand("Nova.System.EnableEyeProtectionMode", true);
                MyLog.d(tag, "enable eye comfort mode");

                return true;
            } else if ((value.contains("close") || value.contains("disable") || value.contains("turnoff") ||  value.contains("switchoff")) && value.contains("eyecomfortmode")) {
                sendBooleanCommand("Nova.System.EnableEyeProtectionMode", false);
                MyLog.d(tag, "disable eye comfort mode");

                return true;
            } else if ((value.contains("open") || value.contains("enable") || value.contains("turnon") || value.contains("changeto") || value.contains("switchon")) && value.contains("eyecomfortmode")) {
                sendBooleanCommand("Nova.System.EnableEyeProtectionMode", true);
                MyLog.d(tag, "enable eye comfort mode");

                return true;
            } else if (value.contains("上一页")){
                sendStringCommand("Nova.MediaController.TV.SelectFocus", "PAGE_PREV");
                MyLog.d(tag, "Previous Page");
                return true;
            } else if (value.contains("下一页")){
                sendStringCommand("Nova.MediaController.TV.SelectFocus", "PAGE_NEXT");
                MyLog.d(tag, "Next Page");
                return true;
            }  else if (value.contains("previous page") || value.contains("previouspage") ||
                        value.equals("previous.") || value.equals("goback.") || value.equals("previous") || value.equals("goback")){
                sendStringCommand("Nova.MediaController.TV.SelectFocus", "PAGE_PREV");
                MyLog.d(tag, "Previous Page");
                return true;
            } else if (value.contains("next page") || value.contains("nextpage") ||
                        value.equals("next.")|| value.equals("continue.") || value.equals("next") || value.equals("continue")){
                sendStringCommand("Nova.MediaController.TV.SelectFocus", "PAGE_NEXT");
                MyLog.d(tag, "Next Page");
                return true;
            } else if (value.contains("hdmi") || value.contains("高清口") || value.contains("signal") ||
                    value.contains("windows") || value.contains("android") || value.contains("信号源")) {
                // Each handler is reached only if no earlier branch matched, so text mentioning
                // "hdmi" together with a volume word still goes to handleSignalSource.
                return handleSignalSource(value);
            } else if (value.contains("音量") || value.contains("声音") || value.contains("静音") || value.contains("大声") || value.contains("小声") ||
                    value.contains("volume") || value.contains("unmute") || value.contains("mute") ||
                    value.contains("音乐大一点") || value.contains("音乐小一点")) {
                return handleVolume(value);
            } else if (value.contains("背光") || value.contains("亮度") || value.contains("亮一点") ||
                    value.contains("暗一点") || value.contains("太亮") || value.contains("太暗") ||
                    (value.contains("change") || value.contains("adjust") || value.contains("higher") || value.contains("up") ||
                            value.contains("lower") || value.contains("brighter") || value.contains("dimmer") || value.contains("down")) &&
                            value.contains("brightness")) {
                // English words such as "up" or "lower" count only together with "brightness",
                // because that parenthesized group is joined with && while the Chinese keywords
                // stand alone; e.g. "brightnessup" routes here.
                return handleBrightness(value);
            } else if (value.contains("模式") || value.contains("mode")) {
                // Mode phrases are tried last, after eye protection has already taken its own mode
                // phrases.
                return handleDisplayMode(value);
            }
        } catch (NullPointerException ignore) {
        } catch (Exception e) {
            // A null input makes toLowerCase throw NullPointerException, which is swallowed
            // silently; other exceptions are printed; both end in false.
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Checks whichever package servicePackage holds at the moment of the call, which can change
     * once the background refresh finishes.
     */
    public boolean isServiceInstalled() {
        if (BaseUtils.checkPackageInstalled(context, servicePackage)) {
            return true;
        }

        return false;
    }

    /**
     * Opens the app with the spoken failure message enabled.
     */
    public boolean openApp(String appId, String appName) {
        return openAppIfInstalled(appId, appName, true);
    }

    /**
     * When the package is missing, optionally speaks the localized failure text through the
     * synthesizer service and returns false; otherwise asks the service to open it with {"value":
     * appId, "description": appName} and returns the send result.
     */
    public boolean openAppIfInstalled(String appId, String appName, boolean showErrorMsg) {
        try {
            if (!BaseUtils.checkPackageInstalled(context, appId)) {
                if (showErrorMsg) {
                    String msg = context.getResources().getString(R.string.asr_text_execute_failed);
                    SystemUtils.sendAudioTextToSynthesizerService(context, msg);
                }

                MyLog.d(tag, "app not exist:" + appId);
                return false;
            }

            JSONObject valueObject = new JSONObject();
            valueObject.put("value", appId);
            valueObject.put("description", appName);
            return sendCommand("Nova.System.OpenApp", valueObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
