package app.update2;

import android.content.Context;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellator.aispeech.appmanager.MyImageView;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.update.UpdateInfo;
import com.sellator.aispeech.update.UpdateInfoProvider;
import com.sellator.aispeech.utils.ScreenUtils;
import com.sellator.aispeechgl.R;

import app.device.SystemIntents;

import java.io.File;

public class UpdateDialog {
    private Context context;
    private String apkUrl;
    private UpdateInfo updateInfo;
    Handler handler = new Handler();
    private int countdown = 20; // 定义总倒计时时间
    private boolean countdownDisabled;
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            System.out.println("msg:" + msg);
            switch (msg.what) {
                case 0:
                    /* 0-检测更新出现异常 */
                    break;
                case 1:
                    /* 1-有更新 */
                    buildDialog();
                    break;
                case 2:
                    /* 2-无更新 */
                    break;
                case 3:
                    /* 3-检测更新出现异常--无网络 */
                    break;
            }
        }
    };

    LinearLayout dialogView = null;
    LinearLayout miniView = null;
    TextView titleView = null;
    TextView miniTitleView = null;
    MyImageView iconView = null;
    MyImageView miniIconView = null;
    WindowManager windowManager = null;
    WindowManager.LayoutParams dialogParams = null;
    WindowManager.LayoutParams miniParams = null;
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(countdownTask, 1000);

            if ((dialogView != null) && (windowManager != null) && (titleView != null)) {
                String content = BaseUtils.getAppName(context) + context
                        .getString(R.string.versionUpdate_zh_oem) + "    " +
                        countdown + context.getString(R.string.update_auto_cancel_notice);
                titleView.setText(content);

                if (miniTitleView != null) {
                    miniTitleView.setText(content);
                }
            }

            countdown--;
            if (countdown < 0) {
                // 达到指定的时间
                handler.removeCallbacks(countdownTask);
                countdown = 20;
                removeDialogView();
            }
        }
    };
    private static boolean dialogBusy = false;
    private int miniDelayMs = 3500;
    private final Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    if (dialogBusy) {
                        break;
                    }

                    try {
                        if ((windowManager != null) && (dialogView != null)) {
                            if (dialogView.isAttachedToWindow()) {
                                windowManager.removeView(dialogView);
                                windowManager.addView(dialogView, dialogParams);
                            } else {
                                windowManager.addView(dialogView, dialogParams);
                            }
                            dialogView.bringToFront();
                        }
                    } catch (Exception e) {

                    }

                    timerHandler.sendEmptyMessageDelayed(MSG_BUILD_DIALOG, miniDelayMs);
                    break;

                case 2:
                    timerHandler.removeMessages(MSG_BUILD_DIALOG);
                    timerHandler.removeMessages(MSG_SHOW_DIALOG);
                    dialogBusy = true;
                    if ((windowManager != null) && (miniView != null)) {
                        try {
                            windowManager.removeView(miniView);
                        } catch (Exception e) {
                        }
                        miniView = null;
                    }

                    break;
                case 3:
                    if (dialogBusy) {
                        break;
                    }

                    try {
                        if ((windowManager != null) && (miniView != null)) {
                            if (miniView.isAttachedToWindow()) {
                                windowManager.removeView(miniView);
                                windowManager.addView(miniView, miniParams);
                            } else {
                                windowManager.addView(miniView, miniParams);
                            }
                            miniView.bringToFront();
                        }
                    } catch (Exception e) {

                    }

                    timerHandler.sendEmptyMessageDelayed(MSG_SHOW_DIALOG, miniDelayMs);
                    break;
            }
        }
    };
    private static final int MSG_BUILD_DIALOG    = 1;
    private static final int MSG_KILL_DIALOG     = 2;
    private static final int MSG_SHOW_DIALOG     = 3;

    public UpdateDialog(Context context, boolean countdownDisabled) {
        this.context = context;
        this.countdownDisabled = countdownDisabled;
        apkUrl = "";
    }

    private void removeDialogView() {
        if ((dialogView != null) && (windowManager != null)) {
            try {
                windowManager.removeView(dialogView);
            } catch (Exception e) {
            }
            timerHandler.sendEmptyMessage(MSG_KILL_DIALOG);
            dialogView = null;
        }
    }

    private void startDownload() {
        if (TextUtils.isEmpty(apkUrl)) {
            apkUrl = updateInfo.getUrl();
        }

        String path =
                Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                        "Download" + File.separator;

        if (!BaseUtils.checkFolderExist(path, true)) {
            path = context.getCacheDir().toString() + File.separator;
        }

        String fileName = extractFileName(apkUrl);

        DownloadProgressDialog downloadDialog =
                new DownloadProgressDialog(context, path, fileName);

        ApkDownloadTask task = new ApkDownloadTask(downloadDialog);
        task.execute(
                /* url */ apkUrl,
                /* location */ path,
                /* name */ fileName);
    }

    private String extractFileName(String url) {
        if ((url == null) || (url.length() <= 0)) {
            return null;
        }

        String fileName = null;
        String[] contentList = url.split("/");
        fileName = contentList[contentList.length - 1];
        return fileName;
    }

    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connectivity =
                    (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo[] networkInfos = connectivity.getAllNetworkInfo();
                for (int i = 0; i < networkInfos.length; i++) {
                    if (null != networkInfos[i]) {
                        if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isNewerVersion(String remoteVersion,
                                         String remoteTargetVersion,
                                         int versionCode,
                                         boolean requireGreatThan) {
        System.out.println(
                "remoteVersion:" + remoteVersion + ":" + remoteTargetVersion + " versionCode:" +
                        versionCode);
        long version = -1L;
        long targetVersion = -1L;
        if (!TextUtils.isEmpty(remoteVersion)) {
            remoteVersion = BaseUtils.getNumString(remoteVersion);
        }
        version = BaseUtils.parseString2Long(remoteVersion);
        if (version > versionCode) {
            return true;
        }

        if (!requireGreatThan) {
            return false;
        }

        if (!TextUtils.isEmpty(remoteTargetVersion)) {
            remoteTargetVersion = BaseUtils.getNumString(remoteTargetVersion);
        }
        targetVersion = BaseUtils.parseString2Long(remoteTargetVersion);
        if (targetVersion > versionCode) {
            return true;
        }

        return false;
    }

    private StringBuffer replaceText(String source, String key, String value) {
        StringBuffer destBuffer = new StringBuffer();
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value) || TextUtils
                .isEmpty(source)) {
            return destBuffer;
        }

        int keyLen = key.length();
        int idx = -1;
        String tempStr = source;

        try {
            do {
                idx = tempStr.indexOf(key);
                if (idx < 0) {
                    // 剩余部分不含关键字，原样追加
                    destBuffer.append(tempStr);
                    break;
                }

                destBuffer.append(tempStr.substring(0, idx));
                destBuffer.append(value);
                if (tempStr.length() <= (idx + keyLen)) {
                    break;
                }
                tempStr = tempStr.substring(idx + keyLen);

            } while (idx >= 0);
        } catch (Exception e) {
            e.printStackTrace();
            destBuffer = new StringBuffer(source);
        }

        return destBuffer;
    }

    private void buildDialog() {
        WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) context.getApplicationContext().getSystemService("window");
        ScreenUtils.setCustomDensity(context);

        boolean overlay = true;
        int sdkVersion = BaseUtils.getTargetSdkVersion(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            overlay = Settings.canDrawOverlays(context);
        }

        if (sdkVersion < 26) {
            if (overlay) {
                windowManagerParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                windowManagerParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        } else {
            if (overlay) {
                windowManagerParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                MyLog.e("update", "overlay error!");
                return;
            }
        }

        windowManagerParams.format = PixelFormat.RGBA_8888;
        windowManagerParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (overlay) {
            windowManagerParams.dimAmount = 0.5f;
            windowManagerParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        } else {
            windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }

        windowManagerParams.gravity = Gravity.CENTER;
        int width =
                context.getResources().getDimensionPixelSize(R.dimen.px900);
        int height =
                context.getResources().getDimensionPixelSize(R.dimen.px600);
        windowManagerParams.width = width;
        windowManagerParams.height = height;

        LayoutInflater inflater = LayoutInflater.from(context);
        dialogView = (LinearLayout) inflater.inflate(R.layout.update_dialog, null);
        titleView = (TextView) dialogView.findViewById(R.id.update_title_text);
        String title = BaseUtils.getAppName(context);
        title += context.getString(R.string.versionUpdate_zh_oem);
        titleView.setText(title);
        iconView = (MyImageView) dialogView.findViewById(R.id.update_content_icon);
        StringBuffer textView2 = new StringBuffer();
        String version = updateInfo.getVersionName();
        if (TextUtils.isEmpty(version)) {
            version = updateInfo.getVersion();
        }

        if (!TextUtils.isEmpty(apkUrl)) {
            textView2.append(context.getString(R.string.installApp_notice));
        } else {
            StringBuffer updateContentStr =
                    replaceText(updateInfo.getDescription(), "\\n", "\n");
            // 版本号
            textView2.append(context.getString(R.string.version_zh) + version + "\n");
            // 更新内容
            textView2.append(context.getString(R.string.description_zh) + "\n");
            textView2.append(updateContentStr);
        }

        TextView content = (TextView) dialogView.findViewById(R.id.update_content_text);
        content.setText(textView2);

        Button btn = (Button) dialogView.findViewById(R.id.update_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
                removeDialogView();
            }
        });
        btn.setText(context.getString(R.string.update_zh));
        btn.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    removeDialogView();
                    return true;
                }
                return false;
            }
        });

        boolean isAdded = false;
        try {
            windowManager.addView(dialogView, windowManagerParams);
            isAdded = true;
        } catch (Exception e) {
            MyLog.e("update", "create type_system_alert error!!");
        }

        if (!isAdded) {
            windowManagerParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            try {
                windowManager.removeView(dialogView);
            } catch (Exception ee) {

            }
            try {
                windowManager.addView(dialogView, windowManagerParams);
            } catch (Exception e) {
                MyLog.e("update", "create type_toast error!!");
            }
        }

        btn.requestFocus();
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(context.getApplicationInfo().icon);
        iconView.getRootView().invalidate();

        if (!countdownDisabled) {
            handler.postDelayed(countdownTask, 1000);
        }

        if (!overlay) {
            dialogParams = new WindowManager.LayoutParams();
            dialogParams.copyFrom(windowManagerParams);

            miniView = (LinearLayout) inflater.inflate(R.layout.update_dialog, null);
            miniParams = new WindowManager.LayoutParams();
            miniParams.copyFrom(windowManagerParams);

            miniTitleView = (TextView) miniView.findViewById(R.id.update_title_text);
            String miniTitle = BaseUtils.getAppName(context);
            miniTitle += context.getString(R.string.versionUpdate_zh_oem);
            miniTitleView.setText(miniTitle);
            miniIconView = (MyImageView) miniView.findViewById(R.id.update_content_icon);
            TextView content1 = (TextView) miniView.findViewById(R.id.update_content_text);

            content1.setText(textView2);

            Button btn1 = (Button) miniView.findViewById(R.id.update_btn);
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDownload();
                    removeDialogView();
                }
            });
            btn1.setText(context.getString(R.string.update_zh));
            btn1.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        removeDialogView();
                        return true;
                    }
                    return false;
                }
            });

            btn1.requestFocus();
            miniIconView.setVisibility(View.VISIBLE);
            miniIconView.setImageResource(context.getApplicationInfo().icon);
            miniIconView.getRootView().invalidate();

            timerHandler.sendEmptyMessageDelayed(MSG_SHOW_DIALOG, miniDelayMs / 2);
            timerHandler.sendEmptyMessageDelayed(MSG_BUILD_DIALOG, miniDelayMs);
        }

        dialogBusy = false;
    }

    public void startUpdateCheck() {
        checkForUpdate(false);
    }

    public void checkForUpdate(final boolean forceUpdate) {
        System.out.println("checkDownload");
        System.out.println("check");
        // 启动一个线程检查更新
        new Thread() {
            @Override
            public void run() {
                boolean connected = isNetworkConnected(context);
                if (!connected) {
                    resultHandler.sendEmptyMessage(3);
                    return;
                }

                if (!TextUtils.isEmpty(apkUrl)) {
                    resultHandler.sendEmptyMessage(1);
                    return;
                }

                try {
                    String updateUri = SystemIntents.getUpdateUrl(context);
                    updateInfo = UpdateInfoProvider.getUpdateInfo(updateUri);
                    int verCode = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionCode;

                    if ((updateInfo != null) &&
                            (forceUpdate || isNewerVersion(updateInfo.version,
                                    updateInfo.targetVersion, verCode, countdownDisabled))) {
                        // 有更新，通知handler显示updatedialog
                        resultHandler.sendEmptyMessage(1);
                        return;
                    }
                    resultHandler.sendEmptyMessage(2);
                } catch (Exception e) {
                    e.printStackTrace();
                    resultHandler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

}
