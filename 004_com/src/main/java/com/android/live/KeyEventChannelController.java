package com.android.live;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sellator.aispeech.analyze.live.utils.AppInstallChecker;
import com.sellator.aispeech.analyze.live.utils.LiveDataInfo;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.SystemUtils;

/**
 * Controller for a live app whose own protocol is not known: it opens the app and changes channel
 * with the key events the other controllers send through the TV manager (DPAD down/up for
 * next/previous, digit keys for a number). Channel names are declined.
 */
public class KeyEventChannelController extends ChannelController {
    private String tag = "KeyEventLive";
    private Context context;
    private String packageName;

    public KeyEventChannelController(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public boolean openByChannelName(String top, String text) {
        MyLog.d(tag, "top:" + top + ", " + text);
        if (TextUtils.isEmpty(text)) return false;
        if (AppInstallChecker.isOpenLiveCommand(text)) {
            open();
            return true;
        }
        if (text.contains("下一个") || text.contains("下一台") || text.contains("后一个") || text.contains("后一台")) {
            next();
        } else if (text.contains("上一个") || text.contains("上一台") || text.contains("前一个") || text.contains("前一台")) {
            previous();
        } else {
            String chineseNumber = BaseUtils.getChineseNumberString(text);
            if (TextUtils.isEmpty(chineseNumber) || AppInstallChecker.isNotChannelNumber(text)) return false;
            openByNumber(String.valueOf(BaseUtils.chineseToNumber(chineseNumber)));
        }
        SystemUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
        return true;
    }

    @Override
    public void open() {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(intent);
        } catch (Exception e) {
            MyLog.d(tag, "open live app failed:" + packageName);
        }
    }

    @Override
    public void next() {
        BaseUtils.sendActionToTVManagerService(context, "input keyevent 20 \n");
    }

    @Override
    public void previous() {
        BaseUtils.sendActionToTVManagerService(context, "input keyevent 19 \n");
    }

    @Override
    public boolean openByNumber(String number) {
        if (TextUtils.isEmpty(number) || !TextUtils.isDigitsOnly(number)) return false;
        for (int i = 0; i < number.length(); i++) {
            // KEYCODE_0 is 7, so digit d is key 7 + d.
            BaseUtils.sendActionToTVManagerService(context, "input keyevent " + (7 + number.charAt(i) - '0') + " \n");
        }
        return true;
    }

    @Override
    public boolean isAvailable() {
        return AppInstallChecker.isInstalled(context, packageName);
    }

    @Override
    public long getLaunchDelay() { return 0; }

    @Override
    public boolean needsLaunch() { return false; }

    @Override
    public void refreshData(boolean force) {}

    @Override
    public void setLiveData(LiveDataInfo info) {}

    @Override
    public void selectApp(String pkg) {
        if (!TextUtils.isEmpty(pkg)) this.packageName = pkg;
    }

    @Override
    public void setPackageName(String pkg) { this.packageName = pkg; }
}
