/*
 * Adapts commands to YouTube, using the TV YouTube package unless setPackageName replaces it. All
 * three handlers go to processCommand, which in order answers download/install requests, opens the
 * app for "youtube" or a music keyword, sends media keys for exact words such as next or stop, and
 * otherwise strips request prefixes and searches. playNext and playPrevious only log, and the
 * search-package methods do nothing.
 */
package com.android.music;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.sellator.aispeech.analyze.live.utils.AppInstallChecker;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.SystemUtils;
import com.sellator.aispeech.utils.WordsUtils;

public class YouTubeMusicApp extends MusicApp {
	private String tag = "YouTubeMusic";
	private Context context;	
	private String packageName = "com.google.android.youtube.tv";
	
	public YouTubeMusicApp(Context context) {
		this.context = context;
	}
	
	private boolean searchOnYoutube(String name) {
		if (TextUtils.isEmpty(name)) {
			return false;
		}

		try {
			String packageName = getPackageName();
			Intent searchIntent = new Intent(Intent.ACTION_VIEW);
			// The encoded query goes into a results link. setAction then replaces ACTION_VIEW with
			// MEDIA_PLAY_FROM_SEARCH but keeps this data, and setPackage limits the intent to the
			// configured package. Returns true once started and false on any exception.
			Uri uri = Uri.parse("https://www.youtube.com/results?search_query=" + Uri.encode(name));
			searchIntent.setData(uri);
			searchIntent.setPackage(packageName);
			searchIntent.setAction(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
			searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(searchIntent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean isAppInstalled(String packageName) {
		// Checks the configured packageName, not the argument.
		if (AppInstallChecker.isInstalled(context, this.packageName)) {
			return true;
		}
		return false;
	}

	@Override
	public void playNext() {
		MyLog.i(tag, "nextMusic");
	}

	@Override
	public boolean handleGeneralCommand(String strBody) {
		return processCommand(context, null, strBody);
	}

	@Override
	public boolean handleVoiceCommand(String strBody) {
		return processCommand(context, null, strBody);
	}

	@Override
	public boolean handleTextCommand(String strBody) {
		return processCommand(context, null, strBody);
	}

	public String getPackageName() {
		return packageName;
	}

	@Override
	public void clearSearch(String searchPackage) {

	}

	@Override
	public void setSearchPackage(String searchPackage) {

	}

	@Override
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public boolean hasPlaybackState() {
		return false;
	}

	@Override
	public void openApp() {
		try {
			// A missing launch intent makes addFlags throw. The catch then speaks an apology
			// through the synthesizer service and logs it.
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		} catch (Exception e) {
			SystemUtils.sendAudioTextToSynthesizerService(context, "sorry, youtube has not been installed");
			MyLog.d(tag, "open video app fail, no video app installed!");
		}
	}

	@Override
	public void playPrevious() {
		MyLog.i(tag, "preMusic");
	}

	private boolean processCommand(Context context, String packageName, String strBody) {
		MyLog.d(tag, "openMusicSearch--");
		// Every test lower-cases the text first, so "YouTube" matches "youtube".
		if (TextUtils.isEmpty(strBody) || context == null) {
			return false;
		} else if (strBody.toLowerCase().contains("下载")
				|| strBody.toLowerCase().contains("安装")
				|| strBody.toLowerCase().contains("install")
				|| strBody.toLowerCase().contains("download")) {
			// An install or download request that mentions youtube is answered aloud and counts as
			// handled. Other install requests return false.
			if (strBody.toLowerCase().contains("youtube")) {
				announceInstallStatus();
				return true;
			}
			return false;
		} else if (strBody.toLowerCase().contains("youtube")) {
			openApp();
			return true;
		} else if (MusicUtils.isMusicCommand(strBody.toLowerCase())) {
			openApp();
			return true;
		}
		// From here the text stays lower-cased, so the exact-word checks and the search both use
		// that form.
		strBody = strBody.toLowerCase();
		if (strBody.equals("next")) {
			SystemUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MEDIA_NEXT);
			return true;
		} else if (strBody.equals("previous")) {
			SystemUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
			return true;
		} else if (strBody.equals("pause")) {
			SystemUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MEDIA_PAUSE);
			return true;
		} else if (strBody.equals("play")) {
			SystemUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MEDIA_PLAY);
			return true;
		} else if (strBody.equals("continue")) {
			SystemUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
			return true;
		} else if (strBody.equals("stop")) {
			SystemUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MEDIA_STOP);
			return true;
		}
		// Prefixes go through deleteStartWords in this order, with "i want to watch " before
		// "watch ". If nothing is left, searchOnYoutube returns false.
		strBody = WordsUtils.deleteStartWords(strBody, "我要看");
		strBody = WordsUtils.deleteStartWords(strBody, "我想看");
		strBody = WordsUtils.deleteStartWords(strBody, "i want to watch ");
		strBody = WordsUtils.deleteStartWords(strBody, "i want to see ");
		strBody = WordsUtils.deleteStartWords(strBody, "watch ");
		strBody = WordsUtils.deleteStartWords(strBody, "play ");
		return searchOnYoutube(strBody);
	}

	private void announceInstallStatus() {
		// The spoken reply depends only on whether the configured package is installed.
		if (AppInstallChecker.isInstalled(context, this.packageName)) {
			SystemUtils.sendAudioTextToSynthesizerService(context, "sorry, youtube has been installed in this device.");
		} else {
			SystemUtils.sendAudioTextToSynthesizerService(context, "sorry, you should install from google play market.");
		}
	}

}
