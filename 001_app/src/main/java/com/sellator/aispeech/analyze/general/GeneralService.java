/*
 * Turns karaoke on and off in response to start intents whose "asr.karaoke" extra is
 * "asr.karaoke.open" or "asr.karaoke.close". onStartCommand does no work itself; it only queues
 * messages on the handler, whose callback calls HomeAnalyzer and SystemUtils. An open keeps a
 * refresh loop alive. A close, delivered 100 ms after the request, ends that loop and stops
 * karaoke. The service cannot be bound.
 */
package com.sellator.aispeech.analyze.general;

import home.HomeAnalyzer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.SystemUtils;

public class GeneralService extends Service {
    private static String TAG = "GeneralService";
    private Context context;

    private int openMessage = 401;
    private long delayMillis = 3000;
    private int closeMessage = 402;

    /**
     * While com.sellator.smartcontrol is installed, an open message refreshes karaoke and reposts
     * itself every delayMillis (3000 ms) until a close message removes it. Otherwise the open
     * command is passed on once as a system command and nothing repeats.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == openMessage) {
                if (BaseUtils.checkPackageInstalled(context, "com.sellator.smartcontrol")) {
                    HomeAnalyzer.getInstance(context).refreshKaraoke();
                    handler.sendEmptyMessageDelayed(openMessage, delayMillis);
                } else {
                    SystemUtils.sendActionToClient(context, "asr.karaoke", "asr.karaoke.open");
                }
            } else if (msg.what == closeMessage) {
                handler.removeMessages(openMessage);
                HomeAnalyzer.getInstance(context).stopKaraoke();
                SystemUtils.sendActionToClient(context, "asr.karaoke", "asr.karaoke.close");
            }
            // Returning false also passes the message to the Handler's own handleMessage, which is
            // not overridden and does nothing.
            return false;
        }
    });

    public GeneralService() {
    }

    @Override
    public IBinder onBind(Intent t) {
        return null;
    }

    @Override
    public void onCreate() {
        MyLog.d(TAG, "onCreate");
        super.onCreate();
        // The handler callback reads context, which is only set here; start commands arrive after
        // onCreate, so it is ready before any message runs.
        context = this;
    }

    @Override
    public void onDestroy() {
        MyLog.d(TAG, "onDestroy");
        // Stops the refresh loop so it does not keep calling HomeAnalyzer after the service is
        // gone.
        handler.removeMessages(openMessage);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String action = bundle.getString("asr.karaoke");
                if(!TextUtils.isEmpty(action)) {
                    if (action.equals("asr.karaoke.open")) {
                        // Clearing pending opens first keeps a single self-reposting chain: a
                        // second open restarts the loop now instead of running two chains side by
                        // side.
                        handler.removeMessages(openMessage);
                        handler.sendEmptyMessage(openMessage);
                    } else if (action.equals("asr.karaoke.close")) {
                        handler.removeMessages(closeMessage);
                        // Several close requests within 100 ms collapse into one close message.
                        handler.sendEmptyMessageDelayed(closeMessage, 100 );
                    }
                }
            }
        }
        // The default Service.onStartCommand result is START_STICKY, so the system may restart the
        // service with a null intent, which the check above handles.
        return super.onStartCommand(intent, flags, startId);
    }
}
