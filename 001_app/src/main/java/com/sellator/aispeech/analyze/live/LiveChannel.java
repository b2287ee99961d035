package com.sellator.aispeech.analyze.live;

import com.sellator.aispeech.analyze.live.utils.LiveDataInfo;

/**
 * One live-TV app as LiveAppManager drives it. Each subclass speaks to one app; the registry
 * calls only these slots.
 */
public abstract class LiveChannel {
    protected String appName;

    /** Handles a live-TV utterance for this app; true when it was consumed. */
    public abstract boolean openByChannelName(String top, String text);

    /** Brings the app up with no channel. */
    public abstract void open();

    /** Milliseconds to wait after open() before a channel is sent. */
    public abstract long getLaunchDelay();

    /** Whether the app must be opened before a channel can be sent to it. */
    public abstract boolean needsLaunch();

    /** Refreshes the app's channel data; force skips any cache. */
    public abstract void updateData(boolean force);

    public abstract void setLiveDataInfo(LiveDataInfo info);

    /** Selects the app that is now playing; empty names are ignored. */
    public abstract void selectApp(String pkg);

    public abstract void setPackageName(String pkg);

    /** The name the registry gives a manual app; no channel here reads it. */
    public void setAppName(String appName) {
        this.appName = appName;
    }
}
