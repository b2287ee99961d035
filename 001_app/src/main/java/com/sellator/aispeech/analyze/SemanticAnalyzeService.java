package com.sellator.aispeech.analyze;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;

import com.sellator.aispeech.analyze.general.GeneralSemanticAnalyze;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.openapps.OpenAppsUpdateTask;
import app.semantic.SemanticAnalyzeMainTask;

/**
 * Hosts the router: one SemanticAnalyzeMainTask, made and run on a thread of its own with a Looper
 * (the controllers it creates make Handlers). Takes the recognised text as "asr.Result" and the
 * "asr.action" requests: "asr.action.reload.semantic" (with "asr.reload.force" the app libraries
 * are reloaded for the channel) and "asr.action.reload.open.apps" (the open-apps list is read
 * again). Runs OpenAppsUpdateTask every 5 minutes, the step its counter counts in.
 */
public class SemanticAnalyzeService extends Service {
    private static final String TAG = "SemanticAnalyzeService";

    private HandlerThread thread;
    private Handler handler;
    private SemanticAnalyzeMainTask task;
    private ScheduledExecutorService updater;

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread("semantic");
        thread.start();
        handler = new Handler(thread.getLooper());
        handler.post(() -> task = new SemanticAnalyzeMainTask(getApplicationContext()));
        updater = Executors.newSingleThreadScheduledExecutor();
        updater.scheduleWithFixedDelay(new OpenAppsUpdateTask(getApplicationContext()), 1, 5, TimeUnit.MINUTES);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_STICKY;
        }
        final String text = intent.getStringExtra("asr.Result");
        final String action = intent.getStringExtra("asr.action");
        final boolean force = intent.getBooleanExtra("asr.reload.force", false);
        if (!TextUtils.isEmpty(text)) {
            later(() -> {
                task.setAsrText(text);
                task.run();
            });
        } else if ("asr.action.reload.semantic".equals(action) && force) {
            later(() -> {
                String channel = BaseUtils.getChannelID(this);
                task.updateLiveApp(channel);
                task.updateVideoApp(channel);
                task.updateMusicApp(channel);
                task.reloadKaraokeApp(channel);
            });
        } else if ("asr.action.reload.open.apps".equals(action)) {
            handler.post(() -> GeneralSemanticAnalyze.getInstance(this).loadOpenApps());
        }
        MyLog.d(TAG, "start: " + (text != null ? text : action));
        return START_STICKY;
    }

    /**
     * The controllers that the task makes post their set-up to this thread while it is made, so a
     * request goes behind what is queued when it is taken.
     */
    private void later(Runnable request) {
        handler.post(() -> handler.post(request));
    }

    @Override
    public void onDestroy() {
        updater.shutdownNow();
        thread.quitSafely();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
