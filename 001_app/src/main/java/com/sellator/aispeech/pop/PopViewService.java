/*
 * A short-lived foreground service that, when started with the action asr.display.user.dot, shows
 * a tiny overlay window in the top-right corner for a few seconds. Every start command re-arms a
 * 15-second stop timer, so the service ends 15 s after the last start even if no view is shown.
 * createPopView adds the view through WindowManager and starts a one-second countdown that removes
 * it and stops the service. onDestroy cancels both timers and removes any view still attached.
 * Both timers run on a main-looper Handler, the same thread that delivers start commands.
 */
package com.sellator.aispeech.pop;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.app.NotificationCompat;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;

public class PopViewService extends Service {

    private static String tag = "PopViewService";
    private Context context;
    /**
     * Null until createPopView runs; popView is non-null only while it is attached through this
     * manager.
     */
    WindowManager windowManager;
    Handler handler;
    FrameLayout popView;

    public PopViewService() {
    }

    static String getTag() {
        return tag;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        MyLog.d(tag, "onCreate");
        super.onCreate();
        this.context = this;
        this.popView = null;
        this.windowManager = null;
        this.handler = new android.os.Handler(getMainLooper());
    }

    public void onDestroy() {
        MyLog.d(tag, "onDestroy");
        super.onDestroy();
        try {
            // Both timers are cancelled first so neither fires after destruction and tries to
            // remove the view or stop the service again.
            handler.removeCallbacks(stopRunnable);
            handler.removeCallbacks(countdownRunnable);
            if (popView != null) {
              windowManager.removeView(this.popView);
              this.popView = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does anything only on API 26 and above: it creates a channel whose id is the package name
     * and promotes the service to the foreground with notification id 10. Any failure is logged
     * and the service keeps running without foreground status.
     */
    private void startForegroundNotification() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                String id = context.getPackageName();
                NotificationChannel chan = new NotificationChannel(id, "VOICE SERVICE", NotificationManager.IMPORTANCE_HIGH);
                ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(chan);
                Notification notification = new NotificationCompat.Builder(getApplicationContext(), id)
                        .setOngoing(true)
                        .setSmallIcon(com.sellator.aispeechgl.R.drawable.ic_launcher)
                        .setPriority(NotificationCompat.PRIORITY_MIN)
                        .setCategory(NotificationCompat.CATEGORY_SERVICE)
                        .build();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForeground(10, notification, 2048);
                } else {
                    startForeground(10, notification);
                }
            }
        } catch (Exception e) {
            MyLog.e(tag, e.getMessage());
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotification();
        // Re-arming on every command extends the lifetime: starts at 0 s and 10 s stop the service
        // at 25 s, not at 15 s.
        handler.removeCallbacks(stopRunnable);
        handler.postDelayed(stopRunnable, 15000);

        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null) {
                String ac = b.getString("asr.display.action");
                if (!TextUtils.isEmpty(ac)) {
                    // Only asr.display.user.dot creates the view; asr.display.device.info and any
                    // other action just reset the stop timer.
                    if (!ac.equals("asr.display.device.info"))
                    {
                        if (ac.equals("asr.display.user.dot"))
                        {
                            try {
                                createPopView();
                            } catch (Exception e) {
                                MyLog.e(tag, "create pop view error.");
                            }
                        }
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private final Runnable stopRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                MyLog.d(tag, "stop service");
                stopSelf();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Does nothing when there is no view or no window manager; if removeView throws, the reference
     * is kept and the error printed.
     */
    private synchronized void removePopView() {
        try {
            if (popView == null) return;
            if (windowManager == null) return;
            windowManager.removeView(popView);
            popView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    int countdown = 6;
    /**
     * Each tick decrements the counter and reposts itself. Once countdown drops below 0, the tick
     * cancels itself, removes the view and stops the service. createPopView starts it from 6, so
     * the view goes at the seventh tick, about six seconds after it appears.
     */
    Runnable countdownRunnable = new Runnable() {

        @Override
        public void run() {
            countdown--;
            // The next tick is posted before the check, so on the final tick removeCallbacks
            // cancels the tick just queued.
            handler.postDelayed(countdownRunnable, 1000);
            if (countdown < 0) {
                handler.removeCallbacks(countdownRunnable);
                removePopView();
                stopSelf();
            }
        }
    };

    /**
     * With a target SDK of 26 or more and no overlay permission it logs and returns with no view
     * and no countdown; older targets fall back to TYPE_TOAST instead.
     */
    private void createPopView() {
        WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        boolean canDraw = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canDraw = Settings.canDrawOverlays(this);
        }

        // The window type follows the app's target SDK version, not the device's, because the
        // allowed overlay types depend on it.
        if (BaseUtils.getTargetSdkVersion(context) >= Build.VERSION_CODES.O) {
            if (canDraw) {
                mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                MyLog.e(tag, "overlay error!");
                return;
            }
        } else {
            if (canDraw) {
                mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                mLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        }

        mLayoutParams.format = PixelFormat.RGBA_8888;
        mLayoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        mLayoutParams.dimAmount = 0.0f;
        // Touches outside this small window pass through to the windows behind it.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;

        // Width and height read the same dimension, so the window is square.
        int width_popup = context.getResources().getDimensionPixelSize(com.sellator.aispeechgl.R.dimen.px2);
        int height_popup = context.getResources().getDimensionPixelSize(com.sellator.aispeechgl.R.dimen.px2);

        mLayoutParams.width = width_popup;
        mLayoutParams.height = height_popup;

        LayoutInflater inflater = LayoutInflater.from(this);
        // Removing any earlier view first means repeated start commands leave at most one overlay
        // attached.
        removePopView();
        popView = (FrameLayout) inflater.inflate(com.sellator.aispeechgl.R.layout.activity_translucent, (ViewGroup) null);
        popView.setFocusable(true);
        try {
            windowManager.addView(popView, mLayoutParams);
        } catch (Exception e) {
            // If adding fails, one retry is made as TYPE_TOAST; a second failure propagates to the
            // catch in onStartCommand with popView already set.
            MyLog.e(tag, "create type_system_alert error!!");
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            windowManager.addView(popView, mLayoutParams);
        }
        popView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));

        // The first tick runs after 100 ms; with countdown reset to 6, ticks at 0.1, 1.1 ... 6.1 s
        // leave it at 5 ... -1, so the view goes at about 6.1 s, well before the 15-second stop
        // timer.
        handler.removeCallbacks(countdownRunnable);
        handler.postDelayed(countdownRunnable, 100);
        countdown = 6;
    }
}
