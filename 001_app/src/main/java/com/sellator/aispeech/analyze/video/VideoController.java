package com.sellator.aispeech.analyze.video;

/**
 * One video app as VideoControllerManager drives it: the package it targets, the optional wait
 * before its first search, opening it and searching or controlling it by the spoken text.
 */
public abstract class VideoController {

    public abstract String getPackageName();

    public abstract void setPackageName(String packageName);

    /** The activity to launch, for apps registered at run time. */
    public abstract void setLaunchActivity(String activity);

    public abstract long getLaunchDelay();

    public abstract void setLaunchDelay(long delayMs);

    /** Whether the next search waits getLaunchDelay() first; cleared after one wait. */
    public abstract boolean isLaunchPending();

    public abstract void setLaunchPending(boolean pending);

    /** Opens the app. */
    public abstract void prepare();

    public abstract void openVideoApp(boolean flag);

    /** Handles the lowercased spoken text for the app; false when it is not a command for it. */
    public abstract boolean search(String packageName, String text);
}
