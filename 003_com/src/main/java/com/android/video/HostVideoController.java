package com.android.video;

import android.content.Context;

import com.sellator.aispeech.analyze.live.utils.AppInstallChecker;
import com.sellator.aispeech.log.MyLog;

/**
 * A video app whose controller only the host app holds (CIBN, Sohu, the type-2 apps, iQiyi/GITV,
 * the apps searched through AppSearchController): the plug-in drives that controller, which it
 * reaches through its parent class loader.
 */
public class HostVideoController extends VideoController {
	private static final String TAG = "HostVideoController";
	private final Context context;
	private final com.sellator.aispeech.analyze.video.VideoController host;

	public HostVideoController(Context context, com.sellator.aispeech.analyze.video.VideoController host) {
		this.context = context;
		this.host = host;
	}

	@Override
	public String getPackageName() {
		return host.getPackageName();
	}

	@Override
	public void setPackageName(String packageName) {
		host.setPackageName(packageName);
	}

	@Override
	public void setCategory(String category) {
		host.setLaunchActivity(category);
	}

	@Override
	public void setTimeout(long timeoutMs) {
		host.setLaunchDelay(timeoutMs);
	}

	@Override
	public long getWaitTime() {
		return host.getLaunchDelay();
	}

	@Override
	public boolean needsReset() {
		return host.isLaunchPending();
	}

	@Override
	public void setReset(boolean reset) {
		host.setLaunchPending(reset);
	}

	@Override
	public void open() {
		host.prepare();
	}

	@Override
	public void openVideoApp(boolean flag) {
		host.openVideoApp(flag);
	}

	@Override
	public boolean isReady() {
		return AppInstallChecker.isInstalled(context, getPackageName());
	}

	@Override
	public void next() {
		MyLog.d(TAG, "next video: not supported by " + getPackageName());
	}

	@Override
	public void previous() {
		MyLog.d(TAG, "previous video: not supported by " + getPackageName());
	}

	@Override
	public boolean openActor(String text) {
		return host.search(getPackageName(), text);
	}

	@Override
	public boolean search(String packageName, String text) {
		return host.search(packageName, text);
	}
}
