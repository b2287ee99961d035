package com.android.music;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.sellator.aispeech.analyze.live.utils.AppInstallChecker;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.SystemUtils;

public class SpotifyMusicApp extends MusicApp {
	
	private String tag = "SpotifyMusic";
	private Context context;
	private String packageName = null;
	private String searchPackage = null;
	
	public SpotifyMusicApp(Context context) {
		this.context = context;
		
	}
	
	@Override
	public boolean isAppInstalled(String packageName) {
		// Checks the configured packageName, not the argument.
		return AppInstallChecker.isInstalled(context, this.packageName);
	}

	@Override
	public void playNext() {
		MyLog.i(tag, "nextSong");
		SystemUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_MEDIA_NEXT);
	}

	@Override
	public boolean handleVoiceCommand(String strBody) {
		return processCommand(context, strBody);
	}
	
	@Override
	public boolean handleTextCommand(String strBody) {
		return processCommand(context, strBody);
	}

	@Override
	public void clearSearch(String searchPackage) {

	}

	@Override
	public void setSearchPackage(String searchPackage) {
		// Empty values are ignored, so an existing search target, including one copied by
		// setPackageName, is kept.
		if (!TextUtils.isEmpty(searchPackage)) {
			this.searchPackage = searchPackage;
		}
	}

	@Override
	public void setPackageName(String packageName) {
		this.packageName = packageName;
		if (TextUtils.isEmpty(searchPackage)) {
			searchPackage = this.packageName;
		}
	}

	@Override
	public boolean hasPlaybackState() {
		return false;
	}

	@Override
	public void openApp() {
		MyLog.d(tag, "open music");
		try {
			// A package with no launch intent makes addFlags throw, and the catch turns that into
			// a log line.
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		} catch (Exception e) {
			MyLog.d(tag, "open music fail, no music app installed!");
		}
	}

	@Override
	public void playPrevious() {
		MyLog.i(tag, "preSong");
		SystemUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
	}
	
	/**
	 * 根据歌曲名字进行查询。歌曲名字作为查询的关键字来使用。
	 * @param songName 歌曲名字
	 */
	private boolean searchSong(Context context, String songName) {
		try {
			MyLog.d(tag, "search song:" + songName);
			final String uri = "spotify://search/" + Uri.encode(songName);
			Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
    		intent.setPackage(searchPackage);
    		intent.setData(Uri.parse(uri));
    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		context.startActivity(intent);
	   } catch (Exception e) {
        	e.printStackTrace();
        	return false;
	   }
		// Reports the command as handled once the activity has been started.
		return true;
	}
	
	@Override
	public boolean handleGeneralCommand(String strBody) {
		return processCommand(context, strBody);
	}
	
	private boolean processCommand(Context context, String strBody) {
		if (TextUtils.isEmpty(strBody) || context == null) {
			return false;
		}
		String lowerBody = strBody.toLowerCase();
		// Checked before the music keywords, so "install spotify", which ends with spotify,
		// returns false instead of opening the app.
		if (lowerBody.contains("下载") || lowerBody.contains("安装")
				|| lowerBody.contains("install") || lowerBody.contains("download")) {
			return false;
		} else if (MusicUtils.isMusicCommand(lowerBody)) {
			openApp();
			return true;
		} else if (lowerBody.equals("next")) {
			playNext();
			return true;
		} else if (lowerBody.equals("previous")) {
			playPrevious();
			return true;
		} else if (lowerBody.equals("pause")) {
			SystemUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MEDIA_PAUSE);
			return true;
		} else if (lowerBody.equals("play")) {
			SystemUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MEDIA_PLAY);
			return true;
		} else if (lowerBody.equals("continue")) {
			SystemUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
			return true;
		} else if (lowerBody.equals("stop")) {
			SystemUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MEDIA_STOP);
			return true;
		}
		// The search uses the original text, keeping its case.
		return searchSong(this.context, strBody);
	}


}
