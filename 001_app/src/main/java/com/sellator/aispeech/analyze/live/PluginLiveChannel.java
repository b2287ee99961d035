package com.sellator.aispeech.analyze.live;

import com.android.live.ChannelController;
import com.sellator.aispeech.analyze.live.utils.LiveDataInfo;

/**
 * A live app whose controller the live plug-in's classes hold (the Jerry apps, the key-event
 * apps): LiveAppManager's slots are passed to that controller.
 */
public class PluginLiveChannel extends LiveChannel {
    private final ChannelController controller;

    public PluginLiveChannel(ChannelController controller) {
        this.controller = controller;
    }

    @Override
    public boolean openByChannelName(String top, String text) {
        return controller.openByChannelName(top, text);
    }

    @Override
    public void open() {
        controller.open();
    }

    @Override
    public long getLaunchDelay() {
        return controller.getLaunchDelay();
    }

    @Override
    public boolean needsLaunch() {
        return controller.needsLaunch();
    }

    @Override
    public void updateData(boolean force) {
        controller.refreshData(force);
    }

    @Override
    public void setLiveDataInfo(LiveDataInfo info) {
        controller.setLiveData(info);
    }

    @Override
    public void selectApp(String pkg) {
        controller.selectApp(pkg);
    }

    @Override
    public void setPackageName(String pkg) {
        controller.setPackageName(pkg);
    }
}
