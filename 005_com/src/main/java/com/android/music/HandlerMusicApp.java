package com.android.music;

import android.content.Context;
import android.view.KeyEvent;

import app.music.control.MusicAppHandler;

import com.sellator.aispeech.analyze.live.utils.AppInstallChecker;
import com.sellator.aispeech.utils.SystemUtils;

/**
 * A music app whose handler the host already holds (SingTagBox, QQ, Dangbei, generic apps): the
 * plug-in's slots are passed to that handler, which the host's class loader gives.
 */
public class HandlerMusicApp extends MusicApp {
	private Context context;
	private MusicAppHandler handler;
	private String packageName;

	public HandlerMusicApp(Context context, MusicAppHandler handler, String packageName) {
		this.context = context;
		this.handler = handler;
		this.packageName = packageName;
	}

	@Override
	public boolean isAppInstalled(String packageName) {
		return AppInstallChecker.isInstalled(context, this.packageName);
	}

	@Override
	public void playNext() {
		SystemUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_MEDIA_NEXT);
	}

	@Override
	public void playPrevious() {
		SystemUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
	}

	@Override
	public boolean handleVoiceCommand(String text) {
		return handler.open(text);
	}

	@Override
	public boolean handleTextCommand(String text) {
		return handler.open(text);
	}

	@Override
	public boolean handleGeneralCommand(String text) {
		return handler.open(text);
	}

	@Override
	public void clearSearch(String searchPackage) {
		handler.onStateChanged(searchPackage);
	}

	@Override
	public void setSearchPackage(String searchPackage) {
		handler.onResultChanged(searchPackage);
	}

	@Override
	public void setPackageName(String packageName) {
		this.packageName = packageName;
		handler.setPackageName(packageName);
	}

	@Override
	public boolean hasPlaybackState() {
		return handler.isExclusive();
	}

	@Override
	public void openApp() {
		handler.openApp();
	}

	@Override
	public void setLaunchPackage(String launchPackage) {
		handler.setActionName(launchPackage);
	}

	@Override
	public void setAction(String action) {
		handler.setIntentAction(action);
	}
}
