/*
 * Shows a device information overlay (customer ID, device ID, model, OS version, RAM, storage,
 * MAC, IP, channel) when started with "asr.display.action" set to "asr.display.device.info".
 * showDeviceInfoPopup picks a window type from the overlay permission and target SDK. It then adds
 * the popup, fills its fields and starts a countdown on the main-looper handler that removes the
 * popup and stops the service. Without overlay permission it also builds a second copy, and
 * messageHandler keeps re-adding both views until message 2 marks the dialog dismissed. A click,
 * Back or the end of the countdown removes the popup and sends message 2.
 */
package com.sellator.aispeech.analyze.general;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellator.aispeech.authorize.CustomerController;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.superuser.SharedPrefsCtl;
import com.sellator.aispeech.utils.ScreenUtils;
import com.sellator.aispeechgl.R;

import com.sellator.aispeech.superuser.SettingInfo;

import app.device.AppConfig;
import app.device.SystemIntents;

public class PopDisplayService extends Service {
    private static String TAG = "PopDisplayService";
    /**
     * Static, so it is shared by every instance of this service. It is cleared at the end of
     * showDeviceInfoPopup and set by message 2; refresh messages 1 and 3 check it and stop
     * rescheduling once it is true.
     */
    private static boolean dialogDismissed = false;
    WindowManager windowManager = null;
    LinearLayout popupView = null;
    LinearLayout fallbackView = null;
    WindowManager.LayoutParams popupParams = null;
    WindowManager.LayoutParams fallbackParams = null;
    /**
     * Counts the remaining seconds of the popup; showDeviceInfoPopup sets it before posting
     * countdownRunnable.
     */
    int countdown = 6;
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdown--;
            // The next tick is posted before the check, and when countdown reaches zero the
            // removeCallbacks call below cancels that tick. Starting from 15, the ticks at 1 s
            // through 15 s bring it to 0, so the popup closes about 15 seconds after it is shown.
            handler.postDelayed(countdownRunnable, 1000);

            if (countdown <= 0) {
                handler.removeCallbacks(countdownRunnable);
                removePopupView();
                stopSelf();
            }
        }
    };
    /**
     * Bound to the main looper in onCreate; countdownRunnable uses it, so the runnable must not be
     * posted before onCreate.
     */
    Handler handler;
    private Context context;
    /**
     * Period in ms of both re-add loops; the fallback loop first fires at half of it, 1750 ms.
     */
    private int refreshDelay = 3500;

    /**
     * Created with the no-argument constructor during field initialization, so it uses the looper
     * of the main thread on which Android creates services. Message 1 re-adds popupView and
     * message 3 re-adds fallbackView, each every refreshDelay ms. Message 2 ends both loops and
     * removes fallbackView.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: // re-attach the popup view periodically
                {
                    if (dialogDismissed) {
                        break;
                    }
                    try {
                        if (windowManager != null) {
                            if (popupView != null) {
                                // A view already attached is removed and added again so its window
                                // is re-created; a detached one is only added. Failures are
                                // swallowed so the loop keeps going.
                                if (popupView.isAttachedToWindow()) {
                                    windowManager.removeView(popupView);
                                    windowManager.addView(popupView, popupParams);
                                } else {
                                    windowManager.addView(popupView, popupParams);
                                }
                                popupView.bringToFront();
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Reposted even when the re-add failed, so the loop only ends through message
                    // 2 or the dismissed flag.
                    messageHandler.sendEmptyMessageDelayed(1, refreshDelay);
                }
                break;
                case 2: {
                    // Cancels both loops before setting the flag so no queued re-add brings a view
                    // back. The popup itself is removed by whoever sent this message.
                    messageHandler.removeMessages(1);
                    messageHandler.removeMessages(3);
                    dialogDismissed = true;
                    if (windowManager != null && fallbackView != null) {
                        try {
                            windowManager.removeView(fallbackView);
                        } catch (Exception e) {
                            // Ignore
                        }
                        fallbackView = null;
                    }
                    break;
                }
                case 3: {
                    if (dialogDismissed) {
                        break;
                    }
                    try {
                        if (windowManager != null && fallbackView != null) {
                            if (fallbackView.isAttachedToWindow()) {
                                windowManager.removeView(fallbackView);
                                windowManager.addView(fallbackView, fallbackParams);
                            } else {
                                windowManager.addView(fallbackView, fallbackParams);
                            }
                            fallbackView.bringToFront();
                        }
                    } catch (Exception e) {
                    }
                    messageHandler.sendEmptyMessageDelayed(3, refreshDelay);
                }
                break;
            }
        }
    };

    /**
     * Removes the popup, then sends message 2 so the fallback copy and both re-add loops go as
     * well. Does nothing when popupView or windowManager is null. Called from the countdown and
     * the Back key listener.
     */
    private synchronized void removePopupView() {
        try {
            if (popupView != null) {
                if (windowManager != null) {
                    try {
                        windowManager.removeView(popupView);
                    } catch (Exception e) {
                        // Ignore
                    }
                    messageHandler.sendEmptyMessage(2);
                    popupView = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDeviceInfoPopup() {
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

        windowManager = (WindowManager) (getApplicationContext().getSystemService(Context.WINDOW_SERVICE));

        ScreenUtils.setCustomDensity(this);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        boolean useTypeSystemAlert = true;
        // Below API 23 the flag stays true; from 23 it follows Settings.canDrawOverlays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                useTypeSystemAlert = true;
            } else {
                useTypeSystemAlert = false;
            }
        }
        int targetVer = BaseUtils.getTargetSdkVersion(context);
        // Apps targeting below 26 may use TYPE_PHONE, or TYPE_TOAST without the permission. From
        // 26 the overlay type is TYPE_APPLICATION_OVERLAY, which requires the permission.
        if (targetVer < 26) {
            if (useTypeSystemAlert)
                wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            else
                wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            if (useTypeSystemAlert) {
                wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                MyLog.e(TAG, "overlay error!");
                // Returns before the countdown is posted and stops the service.
                stopSelf();
                return;
            }
        }
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        // Only the permitted overlay dims the screen behind it; FLAG_NOT_TOUCH_MODAL in both cases
        // lets touches outside the popup reach the windows beneath.
        if (useTypeSystemAlert) {
            wmParams.dimAmount = 0.5f;
            wmParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        } else {
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }
        wmParams.gravity = Gravity.CENTER;

        wmParams.width = context.getResources().getDimensionPixelSize(R.dimen.px700);
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Clears the countdown, both loops and any views from an earlier start, so a repeated
        // start replaces the popup instead of stacking a second one.
        handler.removeCallbacks(countdownRunnable);
        messageHandler.removeMessages(1);
        messageHandler.removeMessages(3);
        if (popupView != null) {
            try {
                windowManager.removeView(popupView);
            } catch (Exception e) {
            }
        }
        if (fallbackView != null) {
            try {
                windowManager.removeView(fallbackView);
            } catch (Exception e) {
            }
            fallbackView = null;
        }
        popupView = (LinearLayout) layoutInflater.inflate(R.layout.device_infor_setting_dialog, null);
        // The params do not set FLAG_NOT_FOCUSABLE, so the window can take key focus and the Back
        // listener below receives key events.
        popupView.setFocusable(true);
        popupView.requestFocus();
        // A tap removes the popup and ends the fallback loop but leaves the countdown running. The
        // countdown later finds popupView null, skips removal and stops the service.
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    windowManager.removeView(popupView);
                } catch (Exception e) {
                }
                messageHandler.sendEmptyMessage(2);
                popupView = null;
            }
        });
        popupView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed on both down and up, but only the down event dismisses, so one
                // press closes once.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        removePopupView();
                        stopSelf();
                    }
                    return true;
                }
                return false;
            }
        });

        // If the chosen type is rejected, it retries once as TYPE_TOAST. If the second addView
        // also fails, the service stops.
        try {
            windowManager.addView(popupView, wmParams);
        } catch (Exception e) {
            MyLog.e(TAG, "create type_system_alert error!!");
            wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            try {
                // Removing first guards against a view left attached by the failed add; it throws,
                // and is ignored, when the view was never attached.
                windowManager.removeView(popupView);
            } catch (Exception ex) {
            }
            try {
                windowManager.addView(popupView, wmParams);
            } catch (Exception ex) {
                MyLog.e(TAG, "create type_toast error!!");
                popupView = null;
                stopSelf();
                return;
            }
        }

        TextView userIdText = (TextView) popupView.findViewById(R.id.text_userId);
        TextView deviceIdText = (TextView) popupView.findViewById(R.id.text_deviceId);
        TextView modelText = (TextView) popupView.findViewById(R.id.text_model);
        TextView versionText = (TextView) popupView.findViewById(R.id.text_version);
        TextView ramText = (TextView) popupView.findViewById(R.id.text_ram);
        TextView flashText = (TextView) popupView.findViewById(R.id.text_flash);
        TextView macText = (TextView) popupView.findViewById(R.id.text_mac);
        TextView ipText = (TextView) popupView.findViewById(R.id.text_ip);
        TextView channelText = (TextView) popupView.findViewById(R.id.text_channel);
        // Each field is its label string followed directly by the value.
        userIdText.setText(context.getString(R.string.device_infor_userid) + ReadPSCMID());
        deviceIdText.setText(context.getString(R.string.device_infor_deviceid) + CustomerController.getInstance(context).getSoftUUID());
        modelText.setText(context.getString(R.string.device_infor_model) + BaseUtils.getDeviceModel());
        versionText.setText(context.getString(R.string.device_infor_version) + BaseUtils.getOSVersionDisplayID());
        ramText.setText(context.getString(R.string.device_infor_ram) + SystemIntents.getMemorySize());
        flashText.setText(context.getString(R.string.device_infor_flash) + BaseUtils.getAvailableInternalMemorySize(context));
        String mac = BaseUtils.getMac();
        // The Ethernet MAC replaces the first MAC whenever that one is empty or debug mode is on.
        if (AppConfig.debugMode || TextUtils.isEmpty(mac)) {
            mac = SystemIntents.getEthernetMac();
        }
        macText.setText(context.getString(R.string.device_infor_mac) + mac);
        ipText.setText(context.getString(R.string.device_infor_ip) + BaseUtils.getLocal_IPV4_Address());
        SharedPrefsCtl prefs = new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName());
        // A missing "userId" preference stays null, and string concatenation prints it, giving
        // "Channel ID:null".
        String channelId = prefs.load(context, "userId", null);
        channelText.setText("Channel ID:" + channelId);

        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        countdown = 15;
        countdown = 15;

        // First tick comes one second after the popup is added; every failure path above returns
        // before this point, so the countdown only starts once the popup is on screen.
        handler.postDelayed(countdownRunnable, 1000);

        // Only reached without overlay permission, which at this point means a target below 26 and
        // a TYPE_TOAST window. A second copy of the popup is built with its own params but not
        // added yet; the first message 3 adds it.
        if (!useTypeSystemAlert) {
            popupParams = new WindowManager.LayoutParams();
            popupParams.copyFrom(wmParams);
            fallbackView = (LinearLayout) layoutInflater.inflate(R.layout.device_infor_setting_dialog, null);
            fallbackParams = new WindowManager.LayoutParams();
            fallbackParams.copyFrom(wmParams);
            {
                TextView text_userId = (TextView) fallbackView.findViewById(R.id.text_userId);
                TextView text_deviceId = (TextView) fallbackView.findViewById(R.id.text_deviceId);
                TextView text_model = (TextView) fallbackView.findViewById(R.id.text_model);
                TextView text_version = (TextView) fallbackView.findViewById(R.id.text_version);
                TextView text_ram = (TextView) fallbackView.findViewById(R.id.text_ram);
                TextView text_flash = (TextView) fallbackView.findViewById(R.id.text_flash);
                TextView text_mac = (TextView) fallbackView.findViewById(R.id.text_mac);
                TextView text_ip = (TextView) fallbackView.findViewById(R.id.text_ip);
                TextView text_channel = (TextView) fallbackView.findViewById(R.id.text_channel);
                text_userId.setText(context.getString(R.string.device_infor_userid) + ReadPSCMID());
                text_deviceId.setText(context.getString(R.string.device_infor_deviceid) + CustomerController.getInstance(context).getSoftUUID());
                text_model.setText(context.getString(R.string.device_infor_model) + BaseUtils.getDeviceModel());
                text_version.setText(context.getString(R.string.device_infor_version) + BaseUtils.getOSVersionDisplayID());
                text_ram.setText(context.getString(R.string.device_infor_ram) + SystemIntents.getMemorySize());
                text_flash.setText(context.getString(R.string.device_infor_flash) + BaseUtils.getAvailableInternalMemorySize(context));
                text_mac.setText(context.getString(R.string.device_infor_mac) + mac);
                text_ip.setText(context.getString(R.string.device_infor_ip) + BaseUtils.getLocal_IPV4_Address());
                text_channel.setText("Channel ID:" + channelId);

                // Timeline: message 3 fires at 1750 ms and then every 3500 ms (5250, 8750, ...),
                // and message 1 fires at 3500, 7000, ...; both stop when the countdown ends and
                // message 2 arrives.
                messageHandler.sendEmptyMessageDelayed(3, refreshDelay / 2);
                messageHandler.sendEmptyMessageDelayed(1, refreshDelay);
            }
        }
        // Cleared last; the loop messages above are delayed and run on the same main looper, so
        // they see false when they fire.
        dialogDismissed = false;
    }

    /**
     * Uses the first non-empty text from three paths in order, keeps only its digits, and returns
     * "000001" when every read is empty. An exception from any read skips the remaining paths.
     * Example: a read of "ID: 12-34" yields "1234", and text with no digits yields an empty
     * string.
     */
    public String ReadPSCMID() {
        String ret_value = "";
        String read_line = "";
        try {
            read_line = BaseUtils.convertCodeAndGetText(AppConfig.pscmidDir);
            if (TextUtils.isEmpty(read_line)) {
                read_line = BaseUtils.convertCodeAndGetText(AppConfig.pscmidDownloadDir);
            }
            if (TextUtils.isEmpty(read_line)) {
                read_line = BaseUtils.convertCodeAndGetText("/system/etc/pscmid");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (TextUtils.isEmpty(read_line)){
            ret_value = "000001";
        }else{
            for (int i = 0; i < read_line.length(); i++) {
                if (read_line.charAt(i) >= '0' && read_line.charAt(i) <= '9') {
                    ret_value = ret_value + read_line.charAt(i);
                }
            }
        }
        MyLog.d("mark", "当前客户ID：" + ret_value);
        return ret_value;
    }

    @Override
    public IBinder onBind(Intent t) {
        return null;
    }

    @Override
    public void onCreate() {
        MyLog.d(TAG, "onCreate");
        super.onCreate();
        context = this;
        // Reset here; windowManager is only obtained in showDeviceInfoPopup.
        popupView = null;
        windowManager = null;
        // Main-looper handler for countdownRunnable; it is null until this line runs.
        handler = new Handler(getMainLooper());
    }

    @Override
    public void onDestroy() {
        MyLog.d(TAG, "onDestroy");
        super.onDestroy();
        // Stops the countdown so it cannot call stopSelf or touch views after destroy.
        handler.removeCallbacks(countdownRunnable);
        try {
            if (popupView != null) {
                try {
                    windowManager.removeView(popupView);
                } catch (Exception e) {
                }
                // Message 2 is handled later on the main looper, where it removes the fallback
                // copy and ends both loops.
                messageHandler.sendEmptyMessage(2);
                popupView = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String action = bundle.getString("asr.display.action");
                // Any other action, or a missing extra, leaves the service started with no window.
                if (!TextUtils.isEmpty(action) && action.equals("asr.display.device.info")) {
                    showDeviceInfoPopup();
                }
            }
        }
        // The default Service.onStartCommand result is START_STICKY, so the system may restart the
        // service with a null intent, which the check above handles.
        return super.onStartCommand(intent, flags, startId);
    }
}
