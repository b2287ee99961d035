package com.android.live;

import android.content.Context;

import com.sellator.aispeech.analyze.live.HuantvLiveSource;
import com.sellator.aispeech.analyze.live.utils.AppInstallChecker;
import com.sellator.aispeech.analyze.live.utils.LiveDataInfo;

/**
 * The Huan broadband box: the plug-in drives the host's HuantvLiveSource, which it reaches through
 * its parent class loader.
 */
public class HuanChannelController extends ChannelController {
    private final Context context;
    private final HuantvLiveSource source;
    private String packageName = "tv.huan.broadbandbox";

    public HuanChannelController(Context context) {
        this.context = context;
        this.source = new HuantvLiveSource(context);
    }

    @Override
    public boolean openByChannelName(String top, String text) {
        return source.openByChannelName(top, text);
    }

    @Override
    public void open() {
        source.open();
    }

    @Override
    public long getLaunchDelay() {
        return source.getLaunchDelay();
    }

    @Override
    public boolean needsLaunch() {
        return source.needsLaunch();
    }

    @Override
    public void refreshData(boolean force) {
        source.updateData(force);
    }

    @Override
    public void setLiveData(LiveDataInfo info) {
        source.setLiveDataInfo(info);
    }

    @Override
    public void selectApp(String pkg) {
        source.selectApp(pkg);
    }

    @Override
    public void setPackageName(String pkg) {
        packageName = pkg;
        source.setPackageName(pkg);
    }

    @Override
    public void next() {
        source.nextChannel();
    }

    @Override
    public void previous() {
        source.previousChannel();
    }

    @Override
    public boolean openByNumber(String number) {
        return source.openChannelByNumber(number);
    }

    @Override
    public boolean isAvailable() {
        return AppInstallChecker.isInstalled(context, packageName);
    }
}
