/*
 * Routes recognised speech text to device actions such as opening settings screens or apps,
 * sending key events, changing volume, or switching wake-up and microphone features on or off.
 * parseAsrText lower-cases the text and walks one long else-if chain in which the first matching
 * phrase rule wins, so the order of the branches decides which action a phrase gets.
 * executeTopTask instead offers the raw text to a fixed sequence of vendor controllers and stops
 * at the first one that reports it handled. Those controllers are created only by a delayed
 * initialisation that the constructor posts, and the single shared instance keeps them. Until that
 * delay has run, executeTopTask can only try the video app shortcuts.
 */
package com.sellator.aispeech.analyze.general;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.sellator.aispeech.MainActivity;
import com.sellator.aispeech.authorize.CustomerController;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.SystemUtils;
import com.sellator.aispeech.utils.WordsUtils;
import com.sellator.third.LingxiController;

import app.device.SystemIntents;

import app.ktv.KtvController;

import app.voice.control.AbsenVoiceController;
import app.voice.control.DazzleSystemService;
import app.voice.control.NovaVoiceController;
import app.voice.control.VoiceController;

/**
 * A process-wide singleton. Every vendor controller field stays null until initControllers runs
 * from the posted task.
 */
public class GeneralController {

    private static String TAG = "GController";

    /**
     * Kept for the singleton's whole lifetime. It is the context passed to the first getInstance
     * call.
     */
    private Context context;
    /**
     * Set only in initControllers, where an exact string match on it can add controllers.
     */
    private String customerId;

    /**
     * Each controller field becomes non-null only if its package check or customer id matched
     * during initControllers. executeTopTask skips the null ones.
     */
    private DazzleSystemService dazzleController = null;
    private NovaVoiceController novaController = null;
    private LingxiController lingxiController = null;
    private AbsenVoiceController absenController = null;
    private VoiceController adaController = null;


    /**
     * Created lazily by getInstance with no locking, so the first caller's context is the one that
     * is kept.
     */
    private static GeneralController instance;
    private GeneralController(Context context) {
        this.context = context;
        scheduleInit();
    }

    /**
     * Runs once, from the delayed task. It first probes installed packages and then checks the
     * customer id. A later assignment can set a field that no package check set: a matching
     * customer id assigns novaController even when neither Nova package is installed.
     */
    private void initControllers() {
        if (BaseUtils.checkPackageInstalled(context, "com.dazzle.system.service")) {
            dazzleController = DazzleSystemService.getInstance(context);
        }
        // From SDK 35 on, NovaVoiceController talks to nova.priv.terminal.screen instead.
        if (BaseUtils.checkPackageInstalled(context, "com.nova.api.service")
                || BaseUtils.checkPackageInstalled(context, "nova.priv.terminal.screen")) {
            novaController = NovaVoiceController.getInstance(context);
        }
        if (BaseUtils.checkPackageInstalled(context, "com.absen.systemui")) {
            absenController = AbsenVoiceController.getInstance(context);
        }
        if (BaseUtils.checkPackageInstalled(context, "com.ada.adasystemui")) {
            adaController = VoiceController.getInstance(context);
        }

        customerId = CustomerController.getInstance(context).getCustomerId();
        // A null or empty id skips both matches. Each id is compared as an exact string, so only
        // the two listed values add controllers.
        if (!TextUtils.isEmpty(customerId)) {
            if (customerId.equals("080209")) {
                lingxiController = LingxiController.getInstance(context);
            }
            if (customerId.equals("080160")) {
                novaController = NovaVoiceController.getInstance(context);
            }
        }
    }

    // initialize the device controllers 3 seconds later
    private void scheduleInit() {
        try {
            // new Handler() binds to the calling thread's Looper, so the constructor has to run on
            // a thread that has one. If anything here throws, the catch swallows it, nothing is
            // scheduled, and every controller field stays null.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initControllers();
                }
            }, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Later calls ignore their context argument and return the instance built on the first call.
     */
    public static GeneralController getInstance(Context context) {
        if (instance == null) {
            instance = new GeneralController(context);
        }
        return instance;
    }

    // for request id 64 the KTV controller may open the home page first
    private void handleHomePage(final String words, final long requireId) {
        // Example: parseAsrText(words) passes requireId 0, so a home-page phrase goes straight to
        // SystemIntents.goHome. Only a caller that passes 64 gets the KTV attempt, and goHome
        // still runs if openHomePage returns false.
        boolean bHandled = false;
        if (requireId == 64L) {
            KtvController ktvController = KtvController.getInstance(context);
            bHandled = ktvController.openHomePage(words);
        }
        if (!bHandled) {
            SystemIntents.goHome(context);
        }
    }

    private static final String APP_DANCETV = "com.dancetv.bokecc.sqaredancetv";
    private static final String APP_SOHUOTTLITE = "com.sohuott.tv.lite";
    private static final String APP_SOHUOTT = "com.sohuott.tv.vod";

    /**
     * The phrase is compared whole and exactly; only the variants with the TV suffix ignore case.
     * Any other phrase returns false without launching anything.
     */
    private boolean openVideoApp(final String words) {
        if (words.equals("悦厅") || words.equals("打开悦厅") ||
                words.equalsIgnoreCase("悦厅TV") || words.equalsIgnoreCase("打开悦厅TV")) {
            // The lite package is tried first. The second package is tried only when that launch
            // reports failure.
            if (BaseUtils.openAppPure(context, APP_SOHUOTTLITE, null)) {
                return true;
            }
            if (BaseUtils.openAppPure(context, APP_SOHUOTT, null)) {
                return true;
            }
            return false;
        } else if (words.equals("糖豆") || words.equals("打开糖豆")) {
            return BaseUtils.openAppPure(context, APP_DANCETV, null);
        }

        return false;
    }

    /**
     * Stops at the first handler that returns true, in this order: the video app shortcuts, then
     * the Nova, Absen, Ada, Lingxi and Dazzle controllers. The text is passed unchanged, without
     * the lower-casing that parseAsrText applies. It returns false when nothing claims the text,
     * which is always the case for controller phrases before the delayed init has run.
     */
    public boolean executeTopTask(String words) {
        boolean bHandled = false;

        bHandled = openVideoApp(words);
        if (bHandled) {
            return bHandled;
        }
        if (novaController != null) {
            bHandled = novaController.processCommand(words);
            if (bHandled) {
                return bHandled;
            }
        }
        if (absenController != null) {
            bHandled = absenController.processCommand(words);
            if (bHandled) {
                return bHandled;
            }
        }
        if (adaController != null) {
            bHandled = adaController.processCommand(words);
            if (bHandled) {
                return bHandled;
            }
        }
        if (lingxiController != null) {
            bHandled = lingxiController.executeRawAsr(words);
            if (bHandled) {
                return bHandled;
            }
        }
        if (dazzleController != null) {
            bHandled = dazzleController.processCommand(words);
            if (bHandled) {
                return bHandled;
            }
        }
       return bHandled;
    }

    /**
     * Upper-cases the text so that the English triggers match in any spoken case. "GO TO " has to
     * start the text and includes its trailing space, while the other triggers may appear
     * anywhere. A phrase such as "PLEASE OPEN X" therefore passes the check. It is then run
     * through deleteStartWords once per trigger and through deleteSpecialWord for spaces before
     * the name lookup.
     */
    public boolean openAppByName(String words) {
        boolean bHandled = false;

        String word = words.toUpperCase();
        if (word.contains("打开") || word.contains("OPEN") ||
                word.startsWith("GO TO ") || word.contains("启动") || word.contains("启用")) {
            word = WordsUtils.deleteStartWords(word, "打开");
            word = WordsUtils.deleteStartWords(word, "启用");
            word = WordsUtils.deleteStartWords(word, "启动");
            word = WordsUtils.deleteStartWords(word, "OPEN ");
            word = WordsUtils.deleteStartWords(word, "GO TO ");
            word = WordsUtils.deleteSpecialWord(word, " ");
            // An empty package name means no launch is tried and the method returns false.
            String packageName = BaseUtils.getPackageByName(context, word);
            if (!TextUtils.isEmpty(packageName)) {
                // Nova gets the first chance, with both the package and the spoken name. The plain
                // launch is tried only if Nova declines or is absent.
                if (novaController != null) {
                    if (novaController.openApp(packageName, word)) {
                        bHandled = true;
                        return bHandled;
                    }
                }
                bHandled = BaseUtils.openAppPure(context, packageName, null);
                if (bHandled) {
                    return bHandled;
                }
            }
        }
        return bHandled;
    }

    private void goToHome(String words) {
        SystemIntents.goHome(context);
    }

    private boolean openDisplaySettings() {
        return SystemIntents.openDisplaySetting(context);
    }

    private boolean openNetworkSettings() {
        return SystemIntents.openWifiSetting(context);
    }

    /**
     * Uses its own context parameter rather than the field; parseAsrText passes the field. Only
     * phrases ending in one of the two suffixes are tried. A failed launch returns false, so
     * parsing goes on to the next branches.
     */
    public boolean openLocalPlayer(Context context, String words) {
        boolean bHandled = false;

        if (words.endsWith("本地视频") || words.endsWith("视频播放器")) {
            bHandled = BaseUtils.runLocalVideoPlayer(context);
            if (bHandled) {
                return bHandled;
            }
        }

        return bHandled;
    }

    public boolean parseAsrText(String words) {
        // Uses request id 0, so the KTV home-page path is never taken through this overload.
        return parseAsrText(words, 0L);
    }

    /**
     * Most matched branches return true even when the result of their action is ignored. The apps
     * list, app settings, file manager, camera and calendar branches instead return the helper's
     * result, so they can report false. A phrase that matches no branch falls to the final return
     * and yields false, and so does a volume phrase that AudioController rejects.
     */
    public boolean parseAsrText(String words, long requireId) {
        boolean bHandled = false;
        String word = words;

        MyLog.d(TAG, "do:");

        if (TextUtils.isEmpty(word)) {
            return bHandled;
        }

        // After this step every English literal in the chain must be lower case to match.
        word = word.toLowerCase();

        bHandled = openLocalPlayer(context, word);
        if (bHandled) {
            return bHandled;
        }
        if (word.endsWith("系统设置") || word.equals("打开设置") || word.contains("system setting")) {
            SystemIntents.openSettings(context);
            return true;
        } else if (word.equals("打开语音设置") || word.equals("打开夏杰语音") ||
                word.equals("打开语音助手") || word.equals("打开语音电视助手") ||
                (word.contains("电视助手") && word.contains("开")) ||
                word.equals("电视助手") || word.equals("打开语音") ||
                word.equals("打开语音软件") || word.equals("语音软件") ||
                word.equals("打开ai语音") || word.equals("打开语音帮助") ||
                word.equals("open voice") || word.endsWith("voice setting")) {
            Intent intent = new Intent();
            intent.setClass(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            return true;
        } else if (word.endsWith("手机控制") || word.endsWith("手机语音控制")) {
            Intent intent = new Intent();
            intent.setClass(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            return true;
        } else if (word.endsWith("更多应用") || word.endsWith("本地应用") || word.endsWith("全部应用") ||
                word.endsWith("local application")) {
            bHandled = BaseUtils.openMyApplications(context);
            return bHandled;
        } else if (word.endsWith("音量设置") || word.endsWith("声音设置")) {
            SystemIntents.openSoundSetting(context);
            return true;
        } else if (word.contains("音量") || word.contains("volume") ||
                word.contains("sound") || word.contains("声音") ||
                word.startsWith("音乐") ||
                word.contains("静音") || word.contains("安静") ||
                word.contains("大声") || word.contains("小声") ||
                word.contains("小点声") || word.contains("大点声") ||
                word.equals("silence") ||
                word.equals("louder") || word.equals("lower") ||
                word.equals("quieter") || word.equals("i can't hear tv") ||
                word.equals("turn it up") || word.equals("turn it down") ||
                word.equals("mute") || word.equals("unmute")
        ) {
            // If setVolume returns false, control leaves the chain and the method returns false
            // without trying the later branches.
            bHandled = AudioController.getInstance(context).setVolume(word);
            if (bHandled) {
                return bHandled;
            }
        } else if (word.contains("主屏幕应用设置")) {
            BaseUtils.openSysHomeSetting(context);
            return true;
        } else if (word.endsWith("主页") || word.endsWith("主界面") || word.endsWith("首页")) {
            handleHomePage(word, requireId);
            return true;
        } else if (word.endsWith("主桌面") || word.endsWith("桌面") || word.endsWith("返回桌面") ||
                word.equals("open home") || word.equals("go home") || word.equals("go back") ||
                word.equals("launch home")) {
            goToHome(word);
            return true;
        } else if ((word.contains("退出") || word.contains("结束") || word.contains("关闭")) &&
                (word.contains("应用") || word.contains("软件"))) {
            goToHome(word);
            return true;
        } else if ((word.contains("返回") || word.contains("退出") ||
                word.contains("取消") || word.contains("回退") || word.contains("上一步")) && word.length() < 6) {
            SystemUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_BACK);
            return true;
        } else if (word.equals("next")) {
            SystemUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_MEDIA_NEXT);
            return true;
        } else if (word.equals("previous")) {
            SystemUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
            return true;
        } else if (word.equals("pause")) {
            SystemUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_MEDIA_PAUSE);
            return true;
        } else if (word.equals("play") || word.equals("resume")) {
            SystemUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_MEDIA_PLAY);
            return true;
        } else if (word.equals("fast forward")) {
            SystemUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
            return true;
        } else if (word.equals("fast rewind") || word.equals("rewind")) {
            SystemUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_MEDIA_REWIND);
            return true;
        } else if (word.contains("向右") || word.contains("向左") || word.contains("向上") || word.contains("向下") ||
                word.contains("往右") || word.contains("往左") || word.contains("往上") || word.contains("往下") ||
                word.contains("右边")
        ) {
            int clickCount = 0;
            int keyCode = -1;

            // Phrases longer than six characters leave with false and send no key event.
            if (word.length() > 6) {
                return bHandled;
            }
            String number = "";
            // A spoken number is parsed only when a measure word is present. The count is capped
            // at 9, so a phrase whose number converts to 12 presses the key 9 times.
            if ((word.contains("个") || word.contains("步") || word.contains("格"))) {
                number = BaseUtils.getChineseNumberString(word);
                if (!TextUtils.isEmpty(number)) {
                    int num = BaseUtils.chineseToNumber(number);
                    num = Math.min(num, 9); //no more than 9 times!
                    clickCount = num;
                }
            }
            // A phrase of three to six characters needs a count of at least one. A bare
            // two-character phrase, exactly one of the listed direction pairs, passes with
            // clickCount 0.
            if (word.length() > 2) {
                if (clickCount < 1) {
                    return bHandled;
                }
            }
            // Right is tested first, then down, then left, then up. A phrase containing several
            // direction characters gets the first one in that order.
            if (word.contains("右")) {
                keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
            } else if (word.contains("下")) {
                keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
            } else if (word.contains("左")) {
                keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
            } else if (word.contains("上")) {
                keyCode = KeyEvent.KEYCODE_DPAD_UP;
            }
            if (keyCode != -1) {
                // The ASR view is closed before the keys are sent. requireKeyAction is tried first
                // with 500 as its last argument, and requireKeyActionDefault runs only if that
                // reports failure.
                SystemUtils.forceCloseAsrView(context);
                bHandled = SystemUtils.requireKeyAction(context, keyCode, -1, clickCount, 500);
                if (!bHandled) {
                    SystemUtils.requireKeyActionDefault(context, keyCode, clickCount, 500);
                }
            }
            // Returns true whatever the fallback call does.
            return true;
        } else if (word.endsWith("网络设置") || word.endsWith("网络连接") ||
                word.endsWith("网路设置") || word.endsWith("打开网络") ||
                word.endsWith("打开wifi") || word.endsWith("wifi设置") ||
                word.endsWith("wifi连接") || word.endsWith("wi-fi setting") ||
                word.endsWith("wifi setting") || word.endsWith("ethernet setting") ||
                word.endsWith("internet setting")) {
            openNetworkSettings();
            return true;
        } else if (word.endsWith("显示设置") || word.endsWith("display setting")) {
            openDisplaySettings();
            return true;
        } else if (word.endsWith("蓝牙设置") || word.endsWith("打开蓝牙") ||
                word.endsWith("bluetooth setting")) {
            SystemIntents.openBluetoothSetting(context);
            return true;
        } else if (word.endsWith("语言设置") || word.endsWith("language setting")) {
            SystemIntents.openLocaleSetting(context);
            return true;
        } else if (word.equals("打开菜单") || word.equals("open menu")) {
            SystemUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_MENU);
            return true;
        } else if (word.endsWith("日期设置") || word.endsWith("时间设置") ||
                word.endsWith("time setting") || word.endsWith("date setting")) {
            SystemIntents.openDateSetting(context);
            return true;
        } else if ((word.contains("输入法") || word.contains("input method")) &&
                (word.contains("设置") || word.contains("打开") || word.contains("setting"))) {
            SystemIntents.openAppSettings(context);
            return true;
        } else if (word.endsWith("应用设置") || word.endsWith("应用管理") || word.endsWith("application setting")) {
            bHandled = BaseUtils.openApplicationSetting(context);
            return bHandled;
        } else if ((word.contains("打开") || word.contains("open")) &&
                (word.endsWith("硬盘") || word.endsWith("u盘") ||
                        word.endsWith("优盘") || word.endsWith("磁盘") ||
                        word.endsWith("本地存储") || word.endsWith("媒体文件") ||
                        word.endsWith("文件夹") || word.endsWith("文件管理") ||
                        word.endsWith("文件管理器") || word.endsWith("disk") ||
                        word.endsWith("folder")
                )) {
            bHandled = BaseUtils.runTVFileManager(context);
            return bHandled;
        } else if (((word.contains("打开") || word.contains("open")) &&
                (word.endsWith("相机") || word.endsWith("拍照") || word.endsWith("camera") || word.endsWith("录像"))) ||
                (word.equals("相机") || word.equals("拍照")
        || word.equals("录像") || word.equals("camera"))
        ) {
            bHandled = BaseUtils.openCamera(context);
            return bHandled;
        } else if (((word.contains("打开") || word.contains("open")) &&
                (word.endsWith("日历") || word.endsWith("calendar")))
        || (word.equals("日历") || word.equals("calendar"))
        ) {
            bHandled = BaseUtils.openCalendar(context);
            return bHandled;
        } else if ((word.contains("清理") || word.contains("加速") || word.contains("优化") ||
        word.contains("clean") || word.contains("accelerate")) &&
                (word.contains("系统") || word.contains("内存") ||
                        word.contains("设备") || word.contains("system") ||
                        word.contains("device") || word.contains("ram")
                )) {
            BaseUtils.openAppPure(context, "com.sellator.TVManager",
                    "http://apps.example/up/apks/preinstall/TVManager_release.apk");
            SystemUtils.sendAudioTextToSynthesizerService(context, "正在清理");
            return true;
        }  else if (word.contains("唤醒")) {
            if (word.contains("打开") || word.contains("启用")) {
                if (word.contains("麦克风") || word.contains("遥控器")) {
                    SystemUtils.sendActionToMonitorService(context, "asr.karaoke",
                            "asr.karaoke.open");
                }
                SystemUtils.sendActionToMonitorService(context, "asr.wakeup",
                        "asr.wakeup.open");
                String ttsText = SystemUtils.getWakeupOpenTip(context);
                SystemUtils.sendAudioTextToSynthesizerService(context, ttsText);
            } else if (word.contains("关闭")) {
                SystemUtils.sendActionToMonitorService(context, "asr.wakeup",
                        "asr.wakeup.close");
                SystemUtils.sendAudioTextToSynthesizerService(context, "语音唤醒功能关闭，请您用语音遥控操作！");
            }
            return true;
        } else if (word.contains("麦克风") || word.contains("话筒")) {
            if (word.contains("打开")) {
                SystemUtils.sendActionToMonitorService(context, "asr.karaoke",
                        "asr.karaoke.open");
                SystemUtils.sendAudioTextToSynthesizerService(context,
                        "麦克风功能已启用，请将遥控器切换到麦克风模式。");
            } else if (word.contains("关闭")) {
                SystemUtils.sendActionToMonitorService(context, "asr.karaoke",
                        "asr.karaoke.close");
                SystemUtils.sendAudioTextToSynthesizerService(context,
                        "麦克风功能已关闭");
            }
            return true;
        } else if (word.endsWith("设备信息") || word.endsWith("关于设备") ||
                word.endsWith("关于系统") || word.endsWith("系统信息") ||
                word.endsWith("device information")) {
            SystemIntents.reportDeviceInfo(context);
            return true;
        } else if (word.endsWith("确认")) {
            SystemUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_DPAD_CENTER);
            return true;
        } else if (word.equals("恢复出厂") ||
                word.equals("系统重置") || word.equals("factory reset")) {
            // The listed reset phrases open a settings screen through openPrivacySetting; the
            // reset is not performed here.
            BaseUtils.openPrivacySetting(context);
            return true;
        } else if (word.equals("关机") || word.equals("待机") || word.equals("开机") ||
                word.equals("turn off") || word.equals("power off") || word.equals("shut down")) {
            // For each listed phrase, the power-down broadcast is sent and the ASR view is closed
            // before the power key is requested with a delay of 500.
            SystemIntents.sendPowerDownBroadcast(context);
            SystemUtils.forceCloseAsrView(context);
            SystemUtils.requireKeyActionDelayed(context, KeyEvent.KEYCODE_POWER, 500);
            return true;
        }
        // Reached when no branch matched or the volume branch failed. bHandled is false here,
        // because every earlier assignment that could have set it to true has already returned.
        return bHandled;
    }
}
