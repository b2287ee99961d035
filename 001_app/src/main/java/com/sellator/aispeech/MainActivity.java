package com.sellator.aispeech;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sellator.aispeech.launcher.Launcher;

import app.device.SpeechEngineUtil;
import app.tvmanager.StartupTask;

/**
 * The app's entry. The first start in a process runs StartupTask on its own thread (it ends in
 * Looper.loop), with the engine saved in the settings; every start makes sure AIMonitorService runs
 * and opens the Launcher, passing on the extras "from" and "msg".
 */
public class MainActivity extends Activity {
    private static boolean started;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (MainActivity.class) {
            if (!started) {
                started = true;
                new Thread(new StartupTask(getApplicationContext(),
                        SpeechEngineUtil.loadSpeechEngine(this)), "StartupTask").start();
            }
        }
        startService(new Intent(this, AIMonitorService.class));
        Intent launcher = new Intent(this, Launcher.class);
        if (getIntent().getExtras() != null) {
            launcher.putExtras(getIntent().getExtras());
        }
        startActivity(launcher);
        finish();
    }
}
