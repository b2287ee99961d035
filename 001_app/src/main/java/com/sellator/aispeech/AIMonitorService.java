package com.sellator.aispeech;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.widget.Toast;

import com.sellator.aispeech.aimic.localhost.AIMicInputStreamLH;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.sylelin.LanguageController;
import com.sellator.aispeech.superuser.SettingInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;
import com.sellator.aispeech.utils.SystemUtils;
import com.sellator.aispeechgl.R;

import app.device.SpeechEngineUtil;

/**
 * The app's central service. Settings pages, the speech services and the key senders reach it
 * with extras (SystemUtils.sendActionToMonitorService, VoiceIntents, the voice key dialog); it keeps
 * the chosen engine, language and triggers, and on the voice key starts (or stops) recognition in
 * the speech service of the chosen engine: 1 AsrRecogService, 2 GoogleAsrRecogService.
 */
public class AIMonitorService extends Service {
    private static final String TAG = "AIMonitorService";
    private static final String CHANNEL_ID = "ai_monitor";
    static final String[] ENGINE_SERVICES = {
            "com.sellator.aispeech.sylelin.AsrRecogService",
            "com.sellator.aispeech.google.GoogleAsrRecogService"};

    private final IBinder binder = new LocalBinder();
    private SharedPrefsCtl prefs;
    private int engine;
    private String locale;
    private int voiceKeyCode;
    private boolean volumeTrigger;
    private boolean capturing;

    public class LocalBinder extends Binder {
        public AIMonitorService getService() {
            return AIMonitorService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName());
        engine = SpeechEngineUtil.loadSpeechEngine(this);
        locale = prefs.load(this, "languageLocale", "");
        setDefaultHotWord(0);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Takes the trigger settings (voice key, volume trigger) saved by the pages into use at once. */
    public void setDefaultHotWord(int hotWord) {
        voiceKeyCode = prefs.load(this, "voiceKeyScanCode", 0);
        volumeTrigger = prefs.load(this, "enableVolumeTrigger", false);
        MyLog.d(TAG, "hot word " + hotWord + ", voice key " + voiceKeyCode + ", volume trigger " + volumeTrigger);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Callers may use startForegroundService (VoiceIntents), which obliges this call.
        startForeground(1, buildNotification());
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            handle(extras);
        }
        return START_STICKY;
    }

    private void handle(Bundle b) {
        String v = b.getString("asr.engine");
        if (v != null && SpeechEngineUtil.engineNameToType(v) != engine) {
            engine = SpeechEngineUtil.engineNameToType(v);
            // the warm-up StartupTask sends to the engine chosen at start (Google's drops its first session)
            SystemUtils.sendBroadcast(this, engine, "asr.action.service.init");
        }
        v = b.getString("asr.lang.locale");
        if (v != null) {
            locale = v;
        }
        v = b.getString("asr.Status");
        if ("asr.begin".equals(v) || "asr.exit".equals(v)) {
            capturing = false;
        }
        v = b.getString("asr.input.action");
        if ("asr.input.voice.key".equals(v)) {
            voiceKeyCode = b.getInt("keyCode", voiceKeyCode);
        } else if ("asr.input.keyevent".equals(v)) {
            onKey(b.getInt("keyCode"), b.getInt("keyAction"));
        }
        v = b.getString("asr.aimic.action");
        if ("asr.aimic.volume.trigger.force.enable".equals(v)) {
            volumeTrigger = true;
        } else if ("asr.aimic.volume.trigger.force.cancel".equals(v)) {
            volumeTrigger = false;
        } else if ("asr.aimic.local.start".equals(v)) {
            // the local AI mic: open its socket, so that the companion app can connect before a session
            try {
                AIMicInputStreamLH.getInstance().reset();
            } catch (java.io.IOException e) {
                MyLog.e(TAG, "local aimic: " + e.getMessage());
            }
        }
        if ("asr.action.service.restart".equals(b.getString("asr.action"))) {
            capturing = false;
            stopService(engineIntent());
            startService(engineIntent());
        }
        v = b.getString("msg.action");
        if ("msg.action.clear".equals(v)) {
            Intent i = engineIntent().putExtra("msg.action", v);
            startService(i);
        } else if (v != null) {
            if ("msg.value.usage.permission".equals(v)) {
                v = LanguageController.getInstance(this).getResString(R.string.warning_text_usage_permission);
            }
            Intent i = engineIntent().putExtra("msg.action", "msg.action.add").putExtra("msg.action.value", v);
            startService(i);
        }
        v = b.getString("asr.wakeup");
        if (v != null) {
            prefs.save(this, "isWakeUpMode", v.equals("asr.wakeup.open"));
        }
        v = b.getString("asr.karaoke");
        if (v != null) {
            Intent i = new Intent().setClassName(this, "com.sellator.aispeech.analyze.general.GeneralService");
            startService(i.putExtra("asr.karaoke", v));
        }
        v = b.getString("asr.input.text");
        if (v != null) {
            MyLog.d(TAG, "voice input: " + v);
        }
        v = b.getString("msg.action.toast.show");
        if (v != null) {
            Toast.makeText(this, v, Toast.LENGTH_SHORT).show();
        }
        if (b.getString("from") != null) {
            // Dictation asked by the input method runs in input mode: the text goes back to it.
            toggleRecognition("com.sharjie.whatsinput.AirInputMethod".equals(b.getString("from")) ? "asr.input.start" : "asr.start");
        }
    }

    /** keyCode: the voice key's scan code, or a volume key's key code (AirInputMethod forwards them so). */
    private void onKey(int keyCode, int keyAction) {
        if (keyAction != KeyEvent.ACTION_DOWN) {
            return;
        }
        boolean volumeKey = keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
        if ((voiceKeyCode != 0 && keyCode == voiceKeyCode) || (volumeTrigger && volumeKey)) {
            toggleRecognition("asr.start");
        }
    }

    /**
     * A start while the engine captures stops its capture instead: from this start until the engine
     * reports asr.begin (capture ended, recognition begins) or asr.exit.
     */
    private void toggleRecognition(String start) {
        Intent i = engineIntent();
        if (capturing) {
            i.putExtra("asr.action", "asr.stop");
        } else {
            capturing = true;
            i.putExtra("asr.action", start);
            i.putExtra("asr.lang.locale", locale);
            i.putExtra("asr.voice.input.source", "asr.voice.input.default");
        }
        startService(i);
    }

    /** The speech service of the chosen engine; type 2 is Google's, any other the official one. */
    private Intent engineIntent() {
        return new Intent().setClassName(this, ENGINE_SERVICES[engine == 2 ? 1 : 0]);
    }

    private Notification buildNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = getSystemService(NotificationManager.class);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, TAG, NotificationManager.IMPORTANCE_MIN));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(android.R.drawable.ic_btn_speak_now).setOngoing(true).build();
    }
}
