package com.android.live;

import com.sellator.aispeech.analyze.live.utils.LiveDataInfo;

/**
 * One live-TV app as LiveControllerBase drives it. Each subclass speaks to one app; the registry
 * calls only these slots.
 */
public abstract class ChannelController {
    /** Handles a live-TV utterance for this app; true when it was consumed. */
    public abstract boolean openByChannelName(String top, String text);

    /** Brings the app up with no channel. */
    public abstract void open();

    /** Milliseconds to wait after open() before a channel is sent. */
    public abstract long getLaunchDelay();

    /** Whether the app must be opened before a channel can be sent to it. */
    public abstract boolean needsLaunch();

    /** Refreshes the app's channel data; force skips any cache. */
    public abstract void refreshData(boolean force);

    public abstract void setLiveData(LiveDataInfo info);

    /** Selects the app that is now playing; empty names are ignored. */
    public abstract void selectApp(String pkg);

    public abstract void setPackageName(String pkg);

    public abstract void next();

    public abstract void previous();

    public abstract boolean openByNumber(String number);

    public abstract boolean isAvailable();

    /** Free text the registry hands a generic controller (its user agent); no controller here reads it. */
    public void setExtra(String extra) {
    }
}
