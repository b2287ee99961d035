/*
 * Lets a voice assistant drive the YouTube TV app. Text from search or openActor runs through
 * handleVoiceSearch, which reports install status, launches the app, sends a media key for a bare
 * playback word, or builds a keyword for searchYoutube. searchYoutube starts the app with a
 * results URL for that keyword. packageName can be replaced through setPackageName and is used for
 * launching, install checks and the search intent; previous and next are only logged.
 */
package com.android.video;

import com.sellator.aispeech.analyze.live.utils.AppInstallChecker;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.SystemUtils;

public class YouTubeVideoController extends VideoController {
	private String logTag = "YouTubeVideo";
	private String packageName = "com.google.android.youtube.tv";

	boolean autoPlay = false;
	long stepMillis = 1000;

	private Context context;

	public YouTubeVideoController(Context context) {
		this.context = context;
	}

	/**
	 * Picks the spoken reply by whether packageName is installed; it is used only for install or
	 * download requests that mention youtube.
	 */
	private void announceInstallStatus() {
		if (AppInstallChecker.isAppInstalled(context, packageName)) {
			// 已安装 youtube
			SystemUtils.sendAudioTextToSynthesizerService(context, "sorry, youtube has been installed in this device.");
		} else {
			SystemUtils.sendAudioTextToSynthesizerService(context, "sorry, you should install from google play market.");
		}
	}

	@Override
	public void setTimeout(long stepMillis) {
		this.stepMillis = stepMillis;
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
	public boolean needsReset() {
		return false;
	}

	@Override
	public void next() {
		MyLog.i(logTag, "nextVideo");
		// TODO: not supported yet.
	}

	@Override
	public void open() {
		try {
			// A missing package gives a null launch intent, so addFlags throws and the catch
			// speaks the not-installed message.
			Intent startIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(startIntent);
			return;
		} catch (Exception e) {
			SystemUtils.sendAudioTextToSynthesizerService(context, "sorry, youtube has not been installed");
			MyLog.d(logTag, "open video app fail, no video app installed!");
		}
	}

	@Override
	public void previous() {
		MyLog.i(logTag, "preVideo");
		// TODO: not supported yet.
	}

	/**
	 * Returns false for an empty keyword and whenever starting the activity throws, for example
	 * when no activity in the package accepts the intent.
	 */
	private boolean searchYoutube(String keyword) {
		if (TextUtils.isEmpty(keyword)) {
			return false;
		}

		try {
			String packageName = getPackageName();

			// https://www.youtube.com/results?search_query=backforce
			Intent queryIntent = new Intent(Intent.ACTION_VIEW);
			// The keyword is URL-encoded into search_query; for example, "lo fi" becomes
			// search_query=lo%20fi.
			queryIntent
					.setData(Uri.parse("https://www.youtube.com/results?search_query="
							+ Uri.encode(keyword)));
			queryIntent.setPackage(packageName);
			// setAction replaces the ACTION_VIEW passed to the constructor, so the intent goes out
			// as MEDIA_PLAY_FROM_SEARCH with the results URL as its data.
			queryIntent.setAction("android.media.action.MEDIA_PLAY_FROM_SEARCH");

			queryIntent
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			context.startActivity(queryIntent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public long getWaitTime() {
		return 0;
	}

	@Override
	public void setCategory(String query) {
	}

	@Override
	public boolean isReady() {
		if (AppInstallChecker.isAppInstalled(context, packageName)) {
			return true;
		}

		return false;
	}

	@Override
	public boolean openActor(String voiceInput) {
		return handleVoiceSearch(context, null, voiceInput);
	}

	@Override
	public void setReset(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	@Override
	public boolean search(String packageName, String voiceInput) {
		return handleVoiceSearch(context, packageName, voiceInput);
	}

	@Override
	public void openVideoApp(boolean play) {
		MyLog.d(logTag, "openVideo");
		open();
	}

	/**
	 * Lowercasing first lets all the English checks match any casing. Install or download requests
	 * are tested before the plain youtube check, so "download youtube" speaks the install status
	 * rather than opening the app; such a request without youtube returns false.
	 */
	private boolean handleVoiceSearch(Context context, String packageName, String voiceInput) {
		MyLog.d(logTag, "openVideoSearch--");
		if (!TextUtils.isEmpty(voiceInput) && context != null) {
			voiceInput = voiceInput.toLowerCase();

			if (voiceInput.contains("下载") || voiceInput.contains("安装")
					|| voiceInput.contains("install")
					|| voiceInput.contains("download")) {
				if (voiceInput.contains("youtube")) {
					announceInstallStatus();
					return true;
				}
				return false;
			}

			if (voiceInput.contains("youtube")) {
				open();
				return true;
			}

			if (AppInstallChecker.isOpenAppCommand(this.context, voiceInput)) {
				open();
				return true;
			}

			// Only an input that is exactly one of these words becomes a media key event, and each
			// do/while(false) body runs once. Longer phrases such as "play music" skip these
			// branches and go to the search below.
			String cmd = voiceInput.toLowerCase();
			if (cmd.equals("next")) {
				do {
					SystemUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MEDIA_NEXT);
				} while(false);
				return true;
			} else if (cmd.equals("previous")) {
				do {
					SystemUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
				} while(false);
				return true;
			} else if (cmd.equals("pause")) {
				do {
					SystemUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MEDIA_PAUSE);
				} while(false);
				return true;
			} else if (cmd.equals("play")) {
				do {
					SystemUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MEDIA_PLAY);
				} while(false);
				return true;
			} else if (cmd.equals("continue")) {
				do {
					SystemUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
				} while(false);
				return true;
			} else if (cmd.equals("stop")) {
				do {
					SystemUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MEDIA_STOP);
				} while(false);
				return true;
			}

			// Each phrase goes through removeWord in turn, and the result is the keyword passed to
			// searchYoutube.
			voiceInput = AppInstallChecker.removeWord(voiceInput, "我要看");
			voiceInput = AppInstallChecker.removeWord(voiceInput, "我想看");
			voiceInput = AppInstallChecker.removeWord(voiceInput, "i want to watch ");
			voiceInput = AppInstallChecker.removeWord(voiceInput, "i want to see ");
			voiceInput = AppInstallChecker.removeWord(voiceInput, "watch ");
			voiceInput = AppInstallChecker.removeWord(voiceInput, "play ");

			return searchYoutube(voiceInput);
		}

		return false;
	}
}
