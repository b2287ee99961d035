/*
 * A started service that, for each start intent that carries extras, runs an UpdateCheckTask on a
 * new background thread, passing the URL and optional keyword from those extras; onBind returns
 * null, so clients cannot bind to it.
 */
package com.sellator.aispeech.appmanager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.ScreenUtils;

import app.update.UpdateCheckTask;

public class AppInstallService extends Service {
    private UpdateCheckTask installTask;
    private Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;

        // Android runs onCreate before any onStartCommand, so the density is set before the first
        // task starts.
        ScreenUtils.setCustomDensity(this);
    }

    @Override
    public void onDestroy() {
        MyLog.d("AppInstallService", "onDestroy===========");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String url = bundle.getString("app.install.url.config");
                String kw;
                // A missing keyword key becomes an empty string instead of the null that getString
                // would return.
                if (bundle.containsKey("app.install.keyword")) {
                    kw = bundle.getString("app.install.keyword");
                } else {
                    kw = "";
                }

                // Each start replaces installTask with a new task, and any earlier task keeps
                // running on its own thread.
                installTask = new UpdateCheckTask(this.getApplicationContext(), url, kw);
                Thread thread = new Thread(installTask);
                thread.start();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
