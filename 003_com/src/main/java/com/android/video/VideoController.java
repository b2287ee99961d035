package com.android.video;

/**
 * One video app as VideoControllerBase drives it: its package, the optional wait before the first
 * search, opening it, searching or controlling it by the spoken text, and next/previous video.
 */
public abstract class VideoController {

	public abstract String getPackageName();

	public abstract void setPackageName(String packageName);

	/** The category (launch activity) given when the app is registered at run time. */
	public abstract void setCategory(String category);

	public abstract void setTimeout(long timeoutMs);

	public abstract long getWaitTime();

	/** Whether the next search waits getWaitTime() first; cleared after one wait. */
	public abstract boolean needsReset();

	public abstract void setReset(boolean reset);

	public abstract void open();

	public abstract void openVideoApp(boolean flag);

	public abstract boolean isReady();

	public abstract void next();

	public abstract void previous();

	/** Handles text that names no app, such as an actor's name. */
	public abstract boolean openActor(String text);

	/** Handles the lowercased spoken text for the app; false when it is not a command for it. */
	public abstract boolean search(String packageName, String text);
}
