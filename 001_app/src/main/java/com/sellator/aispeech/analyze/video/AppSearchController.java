package com.sellator.aispeech.analyze.video;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sellator.aispeech.analyze.live.utils.AppInstallChecker;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.SystemUtils;

/**
 * A video app that has no controller of its own: an open command opens it, other text (less the
 * request words and the app's name) is passed to the app's search (as ShenmaVideoHandler does),
 * and when the app takes no search it is opened.
 */
public class AppSearchController extends VideoController {
    private static final String TAG = "AppSearchController";
    private final Context context;
    private String packageName;
    private String launchActivity;
    private long launchDelay = 0;
    private boolean launchPending = false;

    public AppSearchController(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void setLaunchActivity(String activity) {
        this.launchActivity = activity;
    }

    @Override
    public long getLaunchDelay() {
        return launchDelay;
    }

    @Override
    public void setLaunchDelay(long delayMs) {
        this.launchDelay = delayMs;
    }

    @Override
    public boolean isLaunchPending() {
        return launchPending;
    }

    @Override
    public void setLaunchPending(boolean pending) {
        this.launchPending = pending;
    }

    @Override
    public void prepare() {
        launch();
    }

    @Override
    public void openVideoApp(boolean flag) {
        launch();
    }

    @Override
    public boolean search(String pkg, String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String query = AppInstallChecker.extractSearchKeyword(text);
        if (AppInstallChecker.isOpenCommand(text) || AppInstallChecker.matchesPackage(context, query, packageName)) {
            return launch();
        }
        return AppInstallChecker.tryMatchApp(context, packageName, query)
                || AppInstallChecker.tryMatchAppByName(context, packageName, query) || launch();
    }

    private boolean launch() {
        try {
            Intent intent;
            if (TextUtils.isEmpty(launchActivity)) {
                intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            } else {
                intent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(packageName, launchActivity));
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            MyLog.d(TAG, "open video app fail: " + packageName);
            // Not installed: the registries' prompt for no video app.
            SystemUtils.sendAudioFileToSynthesizerService(context, BaseUtils.isZh(context)
                    ? "vf_no_video_tv_available_cn.mp3" : "vf_no_video_tv_available_en.mp3");
            return true;
        }
    }
}
