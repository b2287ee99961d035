package com.sellator.aispeech.utils;

import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.Toast;

import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.superuser.SettingInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;

import app.asr.AsrServiceStarter;
import app.device.SpeechEngineUtil;

/**
 * Requests to the app's own services, as Bundle extras that the receiving services read. Services
 * are targeted by class name.
 * <ul>
 * <li>AIMonitorService takes each request as one String extra, key = value (see
 * {@link #sendActionToMonitorService}).</li>
 * <li>SemanticAnalyzeService takes recognised text under "asr.Result", and reloads on
 * "asr.action" = "asr.action.reload.semantic" ("asr.reload.force" = boolean).</li>
 * <li>The ASR service of the chosen engine (pref "speechEngine": 2 = Google, else the official
 * one) takes "asr.action"; the synthesizer takes "asr.audio*" (through AsrServiceStarter).</li>
 * <li>Clients (the voice input method and other listeners) get the broadcast
 * {@link #ACTION_ASR_CLIENT} with one String extra, key = value.</li>
 * </ul>
 */
public class SystemUtils {

    public static final String ACTION_ASR_CLIENT = "com.sellator.aispeech.action.asr";

    private static final String TAG = "SystemUtils";
    private static final String MONITOR_SERVICE = "com.sellator.aispeech.AIMonitorService";
    private static final String SEMANTIC_SERVICE = "com.sellator.aispeech.analyze.SemanticAnalyzeService";
    private static final String OFFICIAL_ASR_SERVICE = "com.sellator.aispeech.sylelin.AsrRecogService";
    private static final String POP_DISPLAY_SERVICE = "com.sellator.aispeech.analyze.general.PopDisplayService";
    private static final String POP_VIEW_SERVICE = "com.sellator.aispeech.pop.PopViewService";
    private static final String PIECE_PLAYER_SERVICE = "com.sellator.aispeech.sylelin.SpeechSynthesizerService";

    private static void startService(Context context, String className, Bundle extras) {
        Intent intent = new Intent().setClassName(context, className);
        intent.putExtras(extras);
        context.startService(intent);
    }

    private static Bundle extra(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    /** The licence check applies to every build: recognised text goes on only once it passes. */
    public static boolean needAuthorize(Context context) {
        return true;
    }

    // ---- monitor service ----

    public static void sendActionToMonitorService(Context context, String key, String value) {
        startService(context, MONITOR_SERVICE, extra(key, value));
    }

    /** Starts the AI monitor service, which then runs the voice services. */
    public static void startAiService(Context context) {
        startService(context, MONITOR_SERVICE, new Bundle());
    }

    /** At start-up no voice session runs. */
    public static void initAppState(Context context) {
        sendActionToMonitorService(context, "asr.Status", "asr.exit");
    }

    /** Reports a handled command: "asr.behavior.ai.result" (text), "asr.behavior.ai.category" (long). */
    public static void sendAiBehavior(Context context, Bundle bundle) {
        startService(context, MONITOR_SERVICE, bundle);
    }

    /** Hands settings to the monitor service as extras. */
    public static void applyBundle(Context context, Bundle bundle) {
        startService(context, MONITOR_SERVICE, bundle);
    }

    /** Asks the user to open an app of a kind ("视频软件"), or closes that ask ("asr.prompt.close"). */
    public static void sendAsrPrompt(Context context, String prompt) {
        sendActionToMonitorService(context, "asr.prompt", prompt);
    }

    /** "asr.wakeup.open" / "asr.wakeup.close": arms or stops the wake-word listening. */
    public static void sendWakeupAction(Context context, String action) {
        sendActionToMonitorService(context, "asr.wakeup", action);
    }

    private static void setSwitch(Context context, String name, boolean on) {
        sendActionToMonitorService(context, "asr." + name, "asr." + name + (on ? ".open" : ".close"));
    }

    public static void setWakeup(Context context, boolean on) {
        setSwitch(context, "wakeup", on);
    }

    /** The remote's microphone (karaoke) mode. */
    public static void setMicEnabled(Context context, boolean on) {
        setSwitch(context, "karaoke", on);
    }

    public static void setImeEnabled(Context context, boolean on) {
        setSwitch(context, "ime", on);
    }

    /** The floating voice ball. */
    public static void setFloatEnabled(Context context, boolean on) {
        setSwitch(context, "float", on);
    }

    public static void setSilentMode(Context context, boolean on) {
        setSwitch(context, "silent", on);
    }

    // ---- semantic service ----

    public static void sendTextToSemantic(Context context, String text) {
        startService(context, SEMANTIC_SERVICE, extra("asr.Result", text));
    }

    public static void reloadSemantic(Context context, boolean force) {
        Bundle bundle = extra("asr.action", "asr.action.reload.semantic");
        bundle.putBoolean("asr.reload.force", force);
        startService(context, SEMANTIC_SERVICE, bundle);
    }

    // ---- ASR services ----

    /** Sends "asr.action" to the ASR service of the given engine (2 = Google, else official). */
    public static void sendBroadcast(Context context, int engine, String action) {
        if (engine == 2) {
            AsrServiceStarter.sendAsrAction(context, action);
        } else {
            startService(context, OFFICIAL_ASR_SERVICE, extra("asr.action", action));
        }
    }

    public static void sendAsrAction(Context context, String action) {
        sendBroadcast(context, SpeechEngineUtil.loadSpeechEngine(context), action);
    }

    /** Ends the voice session so that its overlay leaves the screen at once. */
    public static void forceCloseAsrView(Context context) {
        sendAsrAction(context, "asr.cancel");
    }

    public static void sendActionToClient(Context context, String key, String value) {
        context.sendBroadcast(new Intent(ACTION_ASR_CLIENT).putExtras(extra(key, value)));
    }

    // ---- synthesizer and display ----

    public static void sendAudioFileToSynthesizerService(Context context, String fileOrKey) {
        AsrServiceStarter.playTtsAudio(context, fileOrKey);
    }

    public static void sendAudioTextToSynthesizerService(Context context, String text) {
        AsrServiceStarter.sendTtsText(context, text, null);
    }

    public static void speakText(Context context, String text, String locale) {
        AsrServiceStarter.sendTtsText(context, text, locale);
    }

    public static void playAudioUrl(Context context, String url) {
        AsrServiceStarter.playTtsUrl(context, url);
    }

    /**
     * "asr.display.*" commands go as "asr.display.action" to PopDisplayService (the device card)
     * and PopViewService (the dot; other display commands only keep it in the foreground); the others
     * ("asr.audio.cancel", "asr.audio.cancel.synthesizer") to the synthesizer as "asr.audio".
     */
    public static void sendCommand(Context context, String command) {
        if (command.startsWith("asr.display.")) {
            startService(context, POP_DISPLAY_SERVICE, extra("asr.display.action", command));
            startService(context, POP_VIEW_SERVICE, extra("asr.display.action", command));
        } else {
            AsrServiceStarter.sendTtsAudio(context, command);
            startService(context, PIECE_PLAYER_SERVICE, extra("asr.audio", command));
        }
    }

    public static String getWakeupOpenTip(Context context) {
        return "语音唤醒功能已打开，请您直接说出语音指令！";
    }

    public static void toastShow(final Context context, final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ---- keys ----

    /**
     * Injects keyCode clicks times (at least once), intervalMs apart, from the given input device
     * (-1 = virtual). Injection blocks, so it is refused on the main thread; it also fails
     * without the right to inject into other apps. Returns false when not all keys went in.
     */
    public static boolean requireKeyAction(Context context, int keyCode, int deviceId, int clicks, int intervalMs) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return false;
        }
        try {
            Instrumentation instrumentation = new Instrumentation();
            for (int i = 0; i < Math.max(clicks, 1); i++) {
                if (i > 0) {
                    Thread.sleep(intervalMs);
                }
                long now = SystemClock.uptimeMillis();
                instrumentation.sendKeySync(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0, 0, deviceId, 0));
                instrumentation.sendKeySync(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0, 0, deviceId, 0));
            }
            return true;
        } catch (Exception e) {
            MyLog.e(TAG, "inject key " + keyCode + " failed: " + e);
            return false;
        }
    }

    /** Like requireKeyAction from the virtual device, on a thread of its own after delayMs. */
    public static void requireKeyActionDelayed(final Context context, final int keyCode, final int delayMs) {
        pressKeys(context, keyCode, 1, 0, delayMs);
    }

    public static void requireKeyActionDefault(Context context, int keyCode) {
        pressKeys(context, keyCode, 1, 0, 0);
    }

    public static void requireKeyActionDefault(Context context, int keyCode, int clicks, int intervalMs) {
        pressKeys(context, keyCode, clicks, intervalMs, 0);
    }

    private static void pressKeys(final Context context, final int keyCode, final int clicks, final int intervalMs,
                                  final int delayMs) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(delayMs);
                requireKeyAction(context, keyCode, -1, clicks, intervalMs);
            }
        }).start();
    }

    // ---- packages ----

    /** Stores the customer (channel) id as "userId", which CustomerController and the device info read. */
    public static void setCustomerId(Context context, String customerId) {
        new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName()).save(context, "userId", customerId);
    }

    public static void enableApp(Context context, String packageName) {
        setAppEnabled(context, packageName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public static void disablePackage(Context context, String packageName) {
        setAppEnabled(context, packageName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER);
    }

    /** Needs the system's right to change other apps; an absent package is skipped. */
    private static void setAppEnabled(Context context, String packageName, int state) {
        try {
            context.getPackageManager().setApplicationEnabledSetting(packageName, state, 0);
        } catch (Exception e) {
            MyLog.d(TAG, "enabled state of " + packageName + " unchanged: " + e);
        }
    }

    /** Stops the package's background processes. */
    public static void stopPackage(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses(packageName);
    }
}
