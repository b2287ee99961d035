package com.android.video;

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
 * request words and the app's name) is passed to the app's search, and when the app takes no
 * search it is opened.
 */
public class AppSearchVideoController extends VideoController {
	private static final String TAG = "AppSearchVideoController";
	private final Context context;
	private String packageName;
	private String category;
	private long timeout = 0;
	private boolean reset = false;

	public AppSearchVideoController(Context context, String packageName) {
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
	public void setCategory(String category) {
		this.category = category;
	}

	@Override
	public void setTimeout(long timeoutMs) {
		this.timeout = timeoutMs;
	}

	@Override
	public long getWaitTime() {
		return timeout;
	}

	@Override
	public boolean needsReset() {
		return reset;
	}

	@Override
	public void setReset(boolean reset) {
		this.reset = reset;
	}

	@Override
	public void open() {
		launch();
	}

	@Override
	public void openVideoApp(boolean flag) {
		launch();
	}

	@Override
	public boolean isReady() {
		return AppInstallChecker.isInstalled(context, packageName);
	}

	@Override
	public void next() {
		MyLog.d(TAG, "next video: not supported by " + packageName);
	}

	@Override
	public void previous() {
		MyLog.d(TAG, "previous video: not supported by " + packageName);
	}

	@Override
	public boolean openActor(String text) {
		return search(packageName, text);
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
			if (TextUtils.isEmpty(category)) {
				intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			} else {
				intent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(packageName, category));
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
