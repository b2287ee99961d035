/*
 * Lets a voice assistant control the Netflix app. Spoken text from search or openActor goes to
 * handleVoiceSearch, which either reports install status, launches the app, or turns the text into
 * a keyword for searchNetflix. searchNetflix first starts the app's SearchActivity directly; if
 * that throws, it hands the same request to the com.sellator.TVManager service through
 * openViaTvManager. The packageName field can be replaced through setPackageName and is the target
 * for launching, install checks and both search paths. Previous and next are only logged, and
 * getWaitTime returns zero.
 */
package com.android.video;

import com.sellator.aispeech.analyze.live.utils.AppInstallChecker;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.SystemUtils;

public class NetflixVideoController extends VideoController {
	private String logTag = "NetflixVideo";
	private String packageName = "com.netflix.mediaclient";

	boolean autoPlay = false;
	long stepMillis = 1000;

	private Context context;

	public NetflixVideoController(Context context) {
		this.context = context;
	}

	/**
	 * Speaks a reply through the synthesizer service, picking the text by whether packageName is
	 * installed; it is reached only from install or download requests that mention netflix.
	 */
	private void announceInstallStatus() {
		if (AppInstallChecker.isAppInstalled(context, packageName)) {
			// 已安装 netflix
			SystemUtils.sendAudioTextToSynthesizerService(context, "sorry, netflix has been installed in this device.");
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
			// getLaunchIntentForPackage returns null when the package is absent or has no launch
			// activity, so addFlags then throws and the catch below speaks the not-installed
			// message.
			Intent startIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(startIntent);
			return;
		} catch (Exception e) {
			SystemUtils.sendAudioTextToSynthesizerService(context, "sorry, netflix has not been installed");
			MyLog.d(logTag, "open video app fail, no video app installed!");
		}
	}

	@Override
	public void previous() {
		MyLog.i(logTag, "preVideo");
		// TODO: not supported yet.
	}

	private boolean searchNetflix(String keyword) {
		if (TextUtils.isEmpty(keyword)) {
			return false;
		}

		// When the installed version code is at least 50727, a view intent is sent to the app
		// first and the thread pauses 600 ms before the search intent below; any failure here is
		// only printed, and the search still goes ahead.
		if (BaseUtils.getPackageVersionCode(context, packageName) >= 50727) {
			try {
				String packageName = getPackageName();

				Intent queryIntent = new Intent(Intent.ACTION_VIEW);
				queryIntent
						.setData(Uri.parse("https://www.netflix.com/search/?"));
				queryIntent.setPackage(packageName);

				queryIntent
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				context.startActivity(queryIntent);
				Thread.sleep(600);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// Targets the app's SearchActivity by class name and puts the keyword in
			// SearchManager.QUERY; true means only that startActivity did not throw.
			Intent startIntent = new Intent(Intent.ACTION_SEARCH);
			startIntent.setClassName(packageName,
					"com.netflix.mediaclient.ui.search.SearchActivity");
			startIntent.putExtra(SearchManager.QUERY, keyword);

			startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(startIntent);
			return true;
		} catch (SecurityException se) {
			MyLog.d(logTag, "SecurityException:startActivity failed");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only when the direct start threw, so the same keyword is retried through the
		// companion service.
		return openViaTvManager(context, keyword);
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
	 * Input is lowercased first so the English checks match any casing. Install or download
	 * requests are tested before the plain netflix check, so "install netflix" speaks the install
	 * status instead of opening the app; such a request without netflix returns false. Otherwise,
	 * a mention of netflix or an open-app command launches the app, and anything else goes to
	 * searchNetflix.
	 */
	private boolean handleVoiceSearch(Context context, String packageName, String voiceInput) {
		MyLog.d(logTag, "openVideoSearch");
		if (!TextUtils.isEmpty(voiceInput) && context != null) {
			voiceInput = voiceInput.toLowerCase();

			if (voiceInput.contains("下载") || voiceInput.contains("安装")
					|| voiceInput.contains("install")
					|| voiceInput.contains("download")) {
				if (voiceInput.contains("netflix")) {
					announceInstallStatus();
					return true;
				}
				return false;
			}

			if (voiceInput.contains("netflix")) {
				open();
				return true;
			}

			if (AppInstallChecker.isOpenAppCommand(this.context, voiceInput)) {
				open();
				return true;
			}

			// Each phrase is passed to removeWord in turn and the result becomes the search
			// keyword; if the result is empty, searchNetflix returns false.
			voiceInput = AppInstallChecker.removeWord(voiceInput, "我要看");
			voiceInput = AppInstallChecker.removeWord(voiceInput, "我想看");
			voiceInput = AppInstallChecker.removeWord(voiceInput, "i want to watch ");
			voiceInput = AppInstallChecker.removeWord(voiceInput, "i want to see ");
			voiceInput = AppInstallChecker.removeWord(voiceInput, "watch ");
			voiceInput = AppInstallChecker.removeWord(voiceInput, "play ");

			return searchNetflix(voiceInput);
		}

		return false;
	}
	
	/**
	 * Requires com.sellator.TVManager to be installed, otherwise shows a toast and returns false.
	 * The service intent carries the target package, SearchActivity class and ACTION_SEARCH as
	 * extras, plus intentType 3 and the keyword under query. On Android O and later it is started
	 * with startForegroundService, because background service starts are restricted there.
	 */
	private boolean openViaTvManager(Context context, String keyword) {
		if (!AppInstallChecker.isAppInstalled(context, "com.sellator.TVManager")) {
			SystemUtils.toastShow(this.context, "'AI Manager' needs to be installed!");
			return false;
		}

		try {
			Intent startIntent = new Intent();
			startIntent.setPackage("com.sellator.TVManager");
			startIntent.setAction("com.sellator.TVManager.IRemoteService");

			Bundle bundle = new Bundle();
			startIntent.putExtra("packageName", packageName);
			startIntent.putExtra("className",
					"com.netflix.mediaclient.ui.search.SearchActivity");
			startIntent.putExtra("actionName", Intent.ACTION_SEARCH);
			startIntent.putExtra("intentType", 0x3);

			bundle.putString("query", keyword);
			startIntent.putExtras(bundle);

			startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(startIntent);
			} else {
				context.startService(startIntent);
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
}
