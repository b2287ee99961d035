/*
 * Keeps a registry of video apps keyed by package name and sends voice commands (open, search,
 * next, previous, open by actor) to the VideoController chosen for the request. initVideoFactory
 * clears and rebuilds the registry: registeredApps holds the ordered package list, appControllers
 * the controllers, appLabels the display labels, and autoRegisteredApps the entries that
 * searchByRawName adds on the fly. The register helpers list a package even when checkInstalled is
 * set and the package is missing, but then they create no controller for it. searchByRawName and
 * openVideo pick a controller through findVideoApp, the stored default, the suggested list or the
 * first installed registered app, and keep it in currentVideoApp for later commands.
 */
package com.sellator.aispeech.analyze.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.video.BilibiliFactory;
import com.android.video.ChannelIds;
import com.android.video.CibnFactory;
import com.android.video.ChengchengFactory;
import com.android.video.DangbeiFactory;
import com.android.video.DefaultAppFactory;
import com.android.video.FunFactory;
import com.android.video.GenericFactory;
import com.android.video.GitvDemoFactory;
import com.android.video.JetsenFactory;
import com.android.video.LetvFactory;
import com.android.video.VideoControllerFactory;
import com.android.video.NetflixFactory;
import com.android.video.PlainFactory;
import com.android.video.QiyiFactory;
import com.android.video.SohuFactory;
import com.android.video.TencentFactory;
import com.android.video.TypeTwoFactory;
import com.android.video.VcinemaFactory;
import com.sellator.aispeech.analyze.live.utils.AppInstallChecker;
import app.device.AppListStore;
import com.android.video.VideoController;
import com.android.video.WeihaoFactory;
import com.android.video.YnnFactory;
import com.android.video.YoutubeFactory;
import com.android.video.YstenFactory;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.superuser.AppTypeInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;
import com.sellator.aispeech.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoControllerBase {
	private static String TAG = "VideoControllerBase";

	/**
	 * Created on the first getInstance call; the Context given then is the one kept, and later
	 * calls ignore their argument.
	 */
	private static VideoControllerBase instance;
	private Context context;
	/**
	 * Set by setCustomerID and read when initTask's posted runnable runs, not when initTask is
	 * called.
	 */
	private String customerID = null;
	/**
	 * Controller picked by the last searchByRawName or openVideo; nextVideo, preVideo,
	 * openByActorName and hasVideoApp act on it and do nothing useful while it is null.
	 */
	private VideoController currentVideoApp;
	/**
	 * Replaced in place by updateSuggestedAppList; getDefaultVideoApp walks it in order when no
	 * default package is stored.
	 */
	private volatile ArrayList suggestedAppList;

	/**
	 * Package name to controller; several keys may point to one controller (the three ktcp
	 * packages), and a registered package with no key here was not installed when registered under
	 * checkInstalled.
	 */
	private HashMap appControllers;
	/**
	 * Order matters: getInstalledApp returns the first installed entry, so entries registered
	 * earlier or inserted at index 0 win the fallback choice.
	 */
	private ArrayList registeredApps;
	/**
	 * Only packages added by registerAutoApp; unregisterAppAuto removes nothing else.
	 */
	private ArrayList autoRegisteredApps;
	/**
	 * An empty label is stored for unlabelled packages; getAppList treats a non-empty label as a
	 * reason to list an uninstalled package.
	 */
	private HashMap appLabels;

	/**
	 * Gates both searchInApp fallbacks in searchByRawName.
	 */
	private boolean fallbackEnabled = false;
	/**
	 * When false, every registered package gets a controller whether or not it is installed.
	 */
	private boolean checkInstalled = false;


	/**
	 * Comma-separated; initVideoFactory splits it and registers each entry through registerNewApp,
	 * only when the region is "tw" in any letter case.
	 */
	private String twPackages = "com.conch.global,com.ubdata.uvod,com.vdo.jgys,com.vdo.pvtw,"
				+ "com.dream.hqyc,com.catchplay.asiaplay,net.fetnet.fetvvdo.tv,sg.hbo.hbogo,"
				+ "com.ibizatv.ch4,com.iqiyi.i18n.tv,com.netflix.ninja,com.liskovsoft.smarttubetv.beta,"
				+ "com.taiwanmobile.myVideotv,tw.com.gamer.android.animad,com.settv.tv,com.mgtv.tv.intl";

	private VideoControllerBase(Context context) {
		this.context = context;
		currentVideoApp = null;
		suggestedAppList = new ArrayList();
		appControllers = new HashMap();
		registeredApps = new ArrayList();
		autoRegisteredApps = new ArrayList();
		appLabels = new HashMap();

		// The install check depends on this host package's own version code: 14306 or more turns
		// it on, 14305 or less leaves every package with a controller.
		int version = BaseUtils.getPackageVersionCode(this.context, this.context.getPackageName());
		if (version >= 14306) {
			checkInstalled = true;
		} else {
			checkInstalled = false;
		}
	}

	public int getVersion() {
		return 196;
	}

	public int getMinAISdk() {
		return 14055;
	}

	/**
	 * Adds a package with a PlainFactory controller unless already registered. With first set it
	 * goes to index 0, so registering A then B this way gives [B, A, ...].
	 */
	private void registerApp(String packageName, boolean first) {
		if (registeredApps.contains(packageName)) {
			return;
		}
		// Logs only the second half of the name: "com.example.app" has length 15, substring(7)
		// prints "**mple.app".
		MyLog.d(TAG,
				"register app: " + "**" + packageName.substring(packageName.length() / 2));
		if (!checkInstalled || AppInstallChecker.isInstalled(context, packageName)) {
			VideoController videoController = new PlainFactory().createController(context);
			videoController.setPackageName(packageName);
			appControllers.put(packageName, videoController);
		}
		if (first) {
			registeredApps.add(0, packageName);
		} else {
			registeredApps.add(packageName);
		}
		appLabels.put(packageName, "");
	}

	/**
	 * Appends the package with a TypeTwoFactory controller via registerAppByType.
	 */
	private void registerAppQuick(String packageName) {
		registerAppByType(packageName, false);
	}

	/**
	 * Appends the package with a GenericFactory controller via registerPlainApp.
	 */
	private void registerDefaultApp(String packageName) {
		registerPlainApp(packageName, false);
	}

	/**
	 * Registers every package AppListStore returns for the value 8L through registerNewApp, so
	 * packages already listed keep their controller. A failure on one package is swallowed so the
	 * rest still register.
	 */
	private void registerAllOpenVideoApps() {
		MyLog.d(TAG, "register all open video");
		try {
			List packages = AppListStore.getAppsByValue(context, 8L);
			if (packages == null || packages.isEmpty()) {
				MyLog.d(TAG, "no app :" + 8L);
				return;
			}
			for (int i = 0; i < packages.size(); i++) {
				String packageName = (String) packages.get(i);
				try {
					registerNewApp(packageName, null);
				} catch (Exception ex) {
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void checkPackageName(String customerID) {
		if (TextUtils.isEmpty(customerID)) {
			return;
		}
	}

	private void validatePackageName(String customerID) {
		if (TextUtils.isEmpty(customerID)) {
			return;
		}
	}

	/**
	 * The first call builds the instance; its lists stay empty until initVideoFactory runs.
	 */
	public static VideoControllerBase getInstance(Context context) {
		if (instance == null) {
			instance = new VideoControllerBase(context);
		}
		return instance;
	}

	/**
	 * True only for an exact match in registeredApps; searchByRawName uses it to tell registered
	 * packages from unknown ones. A scan failure yields false.
	 */
	public boolean checkCategory(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName) || registeredApps == null) {
			return false;
		}
		try {
			String appName;
			for (int i = 0; i < registeredApps.size(); i++) {
				appName = (String) registeredApps.get(i);
				if ((!TextUtils.isEmpty(appName)) && (appName.equals(packageName))) {
					return true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Keeps registeredApps order. A package is listed if installed, or if it has a non-empty label
	 * and showInstalledAppOnly returns false; an uninstalled package with an empty label is never
	 * listed.
	 */
	public ArrayList<String> getAppList() {
		MyLog.d(TAG, "getAppList");
		boolean showAll = BaseUtils.showInstalledAppOnly(context);

		ArrayList<String> appList = new ArrayList();
		for (int i = 0; i < registeredApps.size(); i++) {
			String packageName = (String) registeredApps.get(i);
			if (AppInstallChecker.isInstalled(context, packageName) || ((!TextUtils.isEmpty((CharSequence) appLabels.get(packageName))) && (!showAll))) {
				appList.add(packageName);
			}
		}
		return appList;
	}

	/**
	 * Returns the live map, so a caller's changes alter the registry itself.
	 */
	public HashMap<String, String> getAppListMap() {
		MyLog.d(TAG, "getAppListMap");
		return appLabels;
	}

	/**
	 * The result depends only on currentVideoApp, not on rawName.
	 */
	public boolean hasVideoApp(String rawName) {
		if (currentVideoApp != null) {
			return currentVideoApp.isReady();
		}
		return false;
	}

	/**
	 * Posts the rebuild to the main looper so it runs there rather than on the caller's thread;
	 * the two-argument overload passes a null region, so the "tw" packages are not added.
	 */
	public void initTask() {
		try {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					MyLog.d(TAG, "init task");
					initVideoFactory(context, customerID);
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void nextVideo() {
		if (currentVideoApp != null) {
			currentVideoApp.next();
		}
	}

	public boolean openByActorName(String artist) {
		MyLog.d(TAG, "openByActorName:" + artist);
		if (currentVideoApp != null) {
			return currentVideoApp.openActor(artist);
		}
		return false;
	}

	/**
	 * Chooses a controller only when none is current: stored or suggested default first, else the
	 * first installed registered app. If that package has no controller, currentVideoApp stays
	 * null and nothing opens; once set, later calls reuse it without checking the default again.
	 */
	public void openVideo() {
		if (currentVideoApp == null) {
			String packageName = getDefaultVideoApp();
			if (TextUtils.isEmpty(packageName)) {
				packageName = getInstalledApp();
			}
			if (!TextUtils.isEmpty(packageName)) {

				currentVideoApp = (VideoController) this.appControllers.get(packageName);
			}
		}
		if (currentVideoApp != null) {
			currentVideoApp.open();
		}
	}

	public void preVideo() {
		if (currentVideoApp != null) {
			currentVideoApp.previous();
		}
	}

	/**
	 * Returns true both for a new entry and for a package already registered; only an empty name
	 * gives false. New entries are appended with a DefaultAppFactory controller carrying the
	 * category.
	 */
	public boolean registerNewApp(String packageName, String category) {

		// Logs only the last third of the name: for a 15-character name, substring(10) keeps 5
		// characters.
		MyLog.d(TAG, "register new app: " + "**" + packageName.substring(packageName.length() * 2 / 3));
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		// An already-registered package keeps its existing controller and category.
		for (int i = 0; i < registeredApps.size(); i++) {
			if (((String) registeredApps.get(i)).equals(packageName)) {
				MyLog.d(TAG, "this package has been registered");
				return true;
			}
		}
		if (!checkInstalled || AppInstallChecker.isInstalled(context, packageName)) {
			VideoController videoController = new DefaultAppFactory().createController(context);
			appControllers.put(packageName, videoController);
			videoController.setPackageName(packageName);
			videoController.setCategory(category);
		}
		registeredApps.add(packageName);
		appLabels.put(packageName, "");
		return true;
	}

	/**
	 * Tries, in order: AppInstallChecker.handleRawName; the searchInApp fallback for an
	 * unregistered package; the controller from findVideoApp; the searchInApp fallback again; and
	 * last a spoken "no video app" clip. Every path except a controller's own search result
	 * returns true.
	 */
	public boolean searchByRawName(String packageName, String rawName) {
		// Lowercased before every check, so handleRawName, searchInApp and findVideoApp all see
		// lowercase text.
		rawName = rawName.toLowerCase();
		MyLog.d(TAG, "searchByRawName:" + rawName);

		if (AppInstallChecker.handleRawName(context, rawName)) {
			return true;
		}
		// A package that is not registered but handles the search itself is remembered as
		// auto-registered, so later calls find it through checkCategory.
		if (fallbackEnabled && (!TextUtils.isEmpty(packageName)) && (!checkCategory(context, packageName)) && (AppInstallChecker.searchInApp(context, packageName, rawName))) {
			registerAutoApp(packageName);
			return true;
		}

		// Overwritten even with null, so a failed lookup also stops next/previous from acting on
		// the earlier app.
		currentVideoApp = findVideoApp(packageName, rawName);
		if (currentVideoApp != null) {
			try {
				// Waits only for a controller that reports needsReset when packageName is empty or
				// unregistered; setReset(false) comes first, so the wait happens once until
				// something sets the flag again.
				if (!checkCategory(context, packageName)
						&& currentVideoApp.needsReset()) {
					currentVideoApp.setReset(false);
					if (TextUtils.isEmpty(packageName)) {
						// Sleeps on the calling thread.
						Thread.sleep(500L);
					} else {
						// Wait is getWaitTime floored at one second: 300 ms becomes 1000 ms, 2500
						// ms stays 2500 ms.
						long waitTime = currentVideoApp.getWaitTime();
						if (waitTime < 1000L) {
							waitTime = 1000L;
						}
						Thread.sleep(waitTime);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return currentVideoApp.search(packageName, rawName);
		}
		// Runs even with an empty packageName, but only a non-empty name is auto-registered.
		if (fallbackEnabled && (AppInstallChecker.searchInApp(context, packageName, rawName))) {
			if (!TextUtils.isEmpty(packageName)) {
				registerAutoApp(packageName);
			}
			return true;
		}
		// Picks the Chinese or English clip from BaseUtils.isZh.
		if (BaseUtils.isZh(context)) {
			SystemUtils.sendAudioFileToSynthesizerService(context, "vf_no_video_tv_available_cn.mp3");
		} else {
			SystemUtils.sendAudioFileToSynthesizerService(context, "vf_no_video_tv_available_en.mp3");
		}
		return true;
	}

	public void setCustomerID(String customerID) {
		this.customerID = customerID;
	}

	/**
	 * Removes the package from the controller map, the order list and the labels, but not from
	 * autoRegisteredApps, and currentVideoApp is left as it is. Removing one ktcp key leaves the
	 * shared controller under the other two.
	 */
	public boolean unregisterApp(String packageName) {
		MyLog.d(TAG, "unregister app:" + packageName);
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			appControllers.remove(packageName);
			registeredApps.remove(packageName);
			appLabels.remove(packageName);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Acts only on packages added by registerAutoApp, so packages registered by initVideoFactory
	 * are untouched.
	 */
	public void unregisterAppAuto(String packageName) {
		if ((!TextUtils.isEmpty(packageName)) && (autoRegisteredApps.contains(packageName))) {
			autoRegisteredApps.remove(packageName);
			unregisterApp(packageName);
		}
	}

	/**
	 * Clears first, then copies in order; a null list fails inside the try and leaves the
	 * suggested list empty.
	 */
	public void updateSuggestedAppList(ArrayList<String> appList) {
		try {
			suggestedAppList.clear();
			for (int i = 0; i < appList.size(); i++) {
				String packageName = (String) appList.get(i);
				suggestedAppList.add(packageName);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same duplicate check, placement and label as registerApp, but the controller comes from
	 * TypeTwoFactory.
	 */
	private void registerAppByType(String packageName, boolean first) {
		if (registeredApps.contains(packageName)) {
			return;
		}
		if (!checkInstalled || AppInstallChecker.isInstalled(context, packageName)) {
			VideoController videoController = new TypeTwoFactory().createController(context);
			videoController.setPackageName(packageName);
			appControllers.put(packageName, videoController);
		}
		if (first) {
			registeredApps.add(0, packageName);
		} else {
			registeredApps.add(packageName);
		}
		appLabels.put(packageName, "");
	}

	/**
	 * Packages AppInstallChecker reports for type 2 get TypeTwoFactory controllers through
	 * registerAppQuick.
	 */
	private void registerTypeTwoApps() {
		List packages = AppInstallChecker.getPackagesByType(context, 2);
		if (packages == null || packages.isEmpty()) {
			MyLog.d(TAG, "no app :" + 2);
			return;
		}
		for (int i = 0; i < packages.size(); i++) {
			String packageName = (String) packages.get(i);
			registerAppQuick(packageName);
		}
	}

	/**
	 * Packages AppInstallChecker reports for type 1 get GenericFactory controllers through
	 * registerDefaultApp.
	 */
	private void registerTypeOneApps() {
		List packages = AppInstallChecker.getPackagesByType(context, 1);
		if (packages == null || packages.isEmpty()) {
			MyLog.d(TAG, "no app :" + 1);
			return;
		}
		for (int i = 0; i < packages.size(); i++) {
			String packageName = (String) packages.get(i);
			registerDefaultApp(packageName);
		}
	}

	public void initVideoFactory(Context c, String customerID) {
		initVideoFactory(c, customerID, null);
	}

	/**
	 * Clears all lists except currentVideoApp, then registers fixed packages, channel-specific
	 * packages, helper-registered packages, the dynamic lists and, for region "tw", the extra
	 * list. Because the helpers skip packages already listed, an entry registered earlier keeps
	 * its controller when a later source repeats it.
	 */
	public void initVideoFactory(Context c, String customerID, String region) {
		MyLog.d(TAG, "initVideoFactory," + customerID);
		suggestedAppList.clear();
		appControllers.clear();
		registeredApps.clear();
		autoRegisteredApps.clear();
		appLabels.clear();
		// The channel ID decides which channel-specific packages are added further down.
		String channelID = BaseUtils.getChannelID(context);
		TextUtils.isEmpty(customerID);
		// This package and the next few fixed entries get a controller without any install check.
		VideoController vcYoutubeTv = new YoutubeFactory().createController(context);
		vcYoutubeTv.setPackageName("com.google.android.youtube.tv");
		appControllers.put("com.google.android.youtube.tv", vcYoutubeTv);
		registeredApps.add("com.google.android.youtube.tv");
		appLabels.put("com.google.android.youtube.tv", "YouTube TV");
		if (!checkInstalled || AppInstallChecker.isInstalled(c, "com.google.android.youtube")) {
			VideoController vcYoutube = new YoutubeFactory().createController(context);
			vcYoutube.setPackageName("com.google.android.youtube");
			appControllers.put("com.google.android.youtube", vcYoutube);
		}
		registeredApps.add("com.google.android.youtube");
		appLabels.put("com.google.android.youtube", "YouTube");
		VideoController vcNetflix = new NetflixFactory().createController(context);
		vcNetflix.setPackageName("com.netflix.mediaclient");
		appControllers.put("com.netflix.mediaclient", vcNetflix);
		registeredApps.add("com.netflix.mediaclient");
		appLabels.put("com.netflix.mediaclient", "Netflix");
		if (!checkInstalled || AppInstallChecker.isInstalled(c, "com.gitvdemo.video")) {
			VideoController vcd = new GitvDemoFactory().createController(context);
			vcd.setPackageName("com.gitvdemo.video");
			appControllers.put("com.gitvdemo.video", vcd);
		}
		registeredApps.add("com.gitvdemo.video");
		appLabels.put("com.gitvdemo.video", "银河奇异果[语音版]");

		// one controller shared by the three Tencent packages
		VideoController vc = new TencentFactory().createController(context);
		// The three keys share one controller, so state set through one key applies to all three;
		// no package name is set on it here.
		appControllers.put("com.ktcp.video", vc);
		registeredApps.add("com.ktcp.video");
		appLabels.put("com.ktcp.video", "云视听极光");

		appControllers.put("com.ktcp.tvvideo", vc);
		registeredApps.add("com.ktcp.tvvideo");
		appLabels.put("com.ktcp.tvvideo", "云视听极光TV");

		appControllers.put("com.ktcp.svideo", vc);
		registeredApps.add("com.ktcp.svideo");
		appLabels.put("com.ktcp.svideo", "云视听极光极速版");

		if (!checkInstalled || AppInstallChecker.isInstalled(c, "com.qiyi.video.pad")) {
			VideoController vcf = new QiyiFactory().createController(context);
			appControllers.put("com.qiyi.video.pad", vcf);
		}
		registeredApps.add("com.qiyi.video.pad");
		appLabels.put("com.qiyi.video.pad", "");
		if (!checkInstalled || AppInstallChecker.isInstalled(c, "com.qiyi.video")) {
			VideoController vcP = new QiyiFactory().createController(context);
			vcP.setPackageName("com.qiyi.video");
			appControllers.put("com.qiyi.video", vcP);
		}
		registeredApps.add("com.qiyi.video");
		appLabels.put("com.qiyi.video", "");

		if (!checkInstalled || AppInstallChecker.isInstalled(c, "com.gitvvideo.weihaoapk")) {
			VideoController vcw = new WeihaoFactory().createController(context);
			vcw.setPackageName("com.gitvvideo.weihaoapk");
			appControllers.put("com.gitvvideo.weihaoapk", vcw);
		}
		registeredApps.add("com.gitvvideo.weihaoapk");
		appLabels.put("com.gitvvideo.weihaoapk", "银河奇异果TV");

		if (!checkInstalled || AppInstallChecker.isInstalled(c, "com.letv.leso")) {
			VideoController vcl = new LetvFactory().createController(context);
			appControllers.put("com.letv.leso", vcl);
		}
		registeredApps.add("com.letv.leso");
		appLabels.put("com.letv.leso", "乐视频/万象搜索");
		if (!checkInstalled || AppInstallChecker.isInstalled(c, "com.cibn.tv")) {
			VideoController controller = new CibnFactory().createController(context);
			appControllers.put("com.cibn.tv", controller);
		}
		registeredApps.add("com.cibn.tv");
		appLabels.put("com.cibn.tv", "CIBN酷喵");
		if (!checkInstalled || AppInstallChecker.isInstalled(c, "com.xiaodianshi.tv.yst")) {
			VideoController controller = new BilibiliFactory().createController(context);
			appControllers.put("com.xiaodianshi.tv.yst", controller);
		}
		registeredApps.add("com.xiaodianshi.tv.yst");
		appLabels.put("com.xiaodianshi.tv.yst", "云视听小电视");
		// Channel packages go in with first set, so each lands at index 0 and the last one added
		// ends up first; for VENUS the list starts chaoneng, shark, venus. With VENUS_MERCURY both
		// blocks run and the v10 packages end up ahead of the v6 ones.
		if (ChannelIds.JUPITER.equals(channelID)) {
			registerApp("com.android.v5.vod.jupiter", true);
			// These two are added only when installed, even if checkInstalled is off.
			if (AppInstallChecker.isInstalled(context, "com.android.v5.vod.chaoneng")) {
				registerApp("com.android.v5.vod.chaoneng", true);
			}
			if (AppInstallChecker.isInstalled(context, "com.yby.vod.v6.star")) {
				registerApp("com.yby.vod.v6.star", true);
			}
		}
		if ((ChannelIds.VENUS.equals(channelID)) || (ChannelIds.VENUS_MERCURY.equals(channelID))) {
			// has venus 金星
			registerApp("com.yby.vod.v6.venus", true);
			registerApp("com.yby.vod.v6.shark", true);
			registerApp("com.yby.vod.v6.chaoneng", true);
		}
		if ((ChannelIds.VENUS_MERCURY.equals(channelID)) || (ChannelIds.MERCURY.equals(channelID))) {
			// has mercury 水星影视
			registerApp("com.yby.v10.mercury.tv", true);
			registerApp("com.yby.v10.chaoneng", true);
			registerApp("com.yby.v10.shark", true);
		}
		if (ChannelIds.MERCURY_V11.equals(channelID)) {
			registerApp("com.yby.v11.mercury.tv", true);
			registerApp("com.yby.v11.chaoneng", true);
			registerApp("com.yby.v11.shark", true);
		}

		if (!checkInstalled || AppInstallChecker.isInstalled(c, "com.vcinema.client.tv")) {
			VideoController vc12 = new VcinemaFactory().createController(context);
			appControllers.put("com.vcinema.client.tv", vc12);
		}
		registeredApps.add("com.vcinema.client.tv");
		appLabels.put("com.vcinema.client.tv", "南瓜电影");

		if (!checkInstalled || AppInstallChecker.isInstalled(c, "com.youku.taitan.tv")) {
			VideoController c13 = new CibnFactory().createController(context);
			c13.setPackageName("com.youku.taitan.tv");
			appControllers.put("com.youku.taitan.tv", c13);
		}
		registeredApps.add("com.youku.taitan.tv");
		appLabels.put("com.youku.taitan.tv", "");

		if (!checkInstalled || AppInstallChecker.isInstalled(c, "com.sohuott.tv.vod")) {
			VideoController vc14 = new SohuFactory().createController(context);
			appControllers.put("com.sohuott.tv.vod", vc14);
		}
		registeredApps.add("com.sohuott.tv.vod");
		appLabels.put("com.sohuott.tv.vod", "云视听悦厅TV");
		if (!checkInstalled || AppInstallChecker.isInstalled(c, "com.sohuott.tv.lite")) {
			VideoController vc15 = new SohuFactory().createController(context);
			vc15.setPackageName("com.sohuott.tv.lite");
			appControllers.put("com.sohuott.tv.lite", vc15);
		}
		registeredApps.add("com.sohuott.tv.lite");
		appLabels.put("com.sohuott.tv.lite", "");

		// Unlike its neighbours, this package is neither listed nor labelled unless it is
		// installed.
		if (AppInstallChecker.isInstalled(context, "com.bestv.ott")) {
			VideoController vc16 = new FunFactory().createController(context);
			vc16.setPackageName("com.bestv.ott");
			appControllers.put("com.bestv.ott", vc16);
			registeredApps.add("com.bestv.ott");
			appLabels.put("com.bestv.ott", "视频");
		}

		if (!checkInstalled || AppInstallChecker.isInstalled(c, "tv.fun.orgban")) {
			VideoController vc26 = new FunFactory().createController(context);
			vc26.setPackageName("tv.fun.orgban");
			appControllers.put("tv.fun.orgban", vc26);
		}
		registeredApps.add("tv.fun.orgban");
		appLabels.put("tv.fun.orgban", "橙子瓣瓣");

		if (!checkInstalled || AppInstallChecker.isInstalled(context, "tv.ysten.xinba.yiban")) {
			VideoController vc17 = new YstenFactory().createController(context);
			vc17.setPackageName("tv.ysten.xinba.yiban");
			appControllers.put("tv.ysten.xinba.yiban", vc17);
		}
		registeredApps.add("tv.ysten.xinba.yiban");
		appLabels.put("tv.ysten.xinba.yiban", "怡伴影视");

		if (!checkInstalled || AppInstallChecker.isInstalled(context, "tv.huashi.jetsenx.jetsenfilx.hdtv")) {
			VideoController vc18 = new JetsenFactory().createController(context);
			vc18.setPackageName("tv.huashi.jetsenx.jetsenfilx.hdtv");
			appControllers.put("tv.huashi.jetsenx.jetsenfilx.hdtv", vc18);
		}
		registeredApps.add("tv.huashi.jetsenx.jetsenfilx.hdtv");
		appLabels.put("tv.huashi.jetsenx.jetsenfilx.hdtv", "橘视听");

		// The key is the package name the factory set on the controller, so it is always
		// registered with a controller.
		VideoController vc19 = new DangbeiFactory().createController(context);
		appControllers.put(vc19.getPackageName(), vc19);
		appLabels.put(vc19.getPackageName(), "当贝视频");
		registeredApps.add(vc19.getPackageName());

		if (!checkInstalled || AppInstallChecker.isInstalled(c, "com.tvxm.launcher")) {
			VideoController vc20 = new GitvDemoFactory().createController(context);
			vc20.setPackageName("com.tvxm.launcher");
			appControllers.put("com.tvxm.launcher", vc20);
		}
		registeredApps.add("com.tvxm.launcher");
		appLabels.put("com.tvxm.launcher", "");

		if (!checkInstalled || AppInstallChecker.isInstalled(c, "com.movienn.video")) {
			VideoController vc21 = new VideoControllerFactory().createController(context);
			appControllers.put("com.movienn.video", vc21);
		}
		registeredApps.add("com.movienn.video");
		appLabels.put("com.movienn.video", "影牛牛");

		if (!checkInstalled || AppInstallChecker.isInstalled(c, "com.haiyin.ynnmovie")) {
			VideoController vc22 = new YnnFactory().createController(context);
			appControllers.put("com.haiyin.ynnmovie", vc22);
		}
		registeredApps.add("com.haiyin.ynnmovie");
		appLabels.put("com.haiyin.ynnmovie", "");

		// The registerTimedApp entries get GenericFactory controllers with setReset(true) and a
		// 2000 ms timeout; the other helpers add no such settings.
		registerAppQuick("com.bcy.tv");
		registerNewApp("com.bcy.app", null);
		registerNewApp("com.jh2.tv", null);
		registerTimedApp("com.centent.buou", false, true, 2000L);
		registerDefaultApp("com.huawei.himovceie");
		registerTimedApp("com.fanty.anoid.tw", false, true, 2000L);
		registerTimedApp("com.cupfox.android.tv", false, true, 2000L);
		registerDefaultApp("com.phoenix.tv");
		registerTimedApp("com.yingshidaquan.h0", false, true, 2000L);
		registerTimedApp("com.yingshida.quan", false, true, 2000L);
		registerTimedApp("wang.qiyue.anbang.tv", false, true, 2000L);

		registerDefaultApp("com.ella.tvbox");
		registerDefaultApp("com.senmang.CatBox");
		registerDefaultApp("com.senmang.itvbox");
		registerDefaultApp("com.centent.jiujiu");
		registerDefaultApp("com.mygithub0.tvbox0.osdX");
		registerDefaultApp("com.keyunsoftware.cc");
		registerDefaultApp("com.huaxisoftware.cc");
		registerDefaultApp("android.dazhongys.tvapp");
		registerDefaultApp("com.zjystv.tv");
		registerDefaultApp("com.shenma.yuyingtv");
		registerDefaultApp("com.hsysyy.cn");
		registerDefaultApp("com.yingku.yibannbdeyx.tw");
		registerDefaultApp("com.github.tvbox.pro");
		registerDefaultApp("com.aishang.shengji");
		registerTimedApp("com.ysnz.v0415", false, true, 2000L);
		registerDefaultApp("com.okey.tvbox.box");
		registerDefaultApp("com.jumi.tv");

		if (!checkInstalled || AppInstallChecker.isInstalled(c, "com.chengchengtv.appsj")) {
			VideoController vc23 = new ChengchengFactory().createController(context);
			appControllers.put("com.chengchengtv.appsj", vc23);
		}
		registeredApps.add("com.chengchengtv.appsj");
		appLabels.put("com.chengchengtv.appsj", "");

		if (!checkInstalled || AppInstallChecker.isInstalled(c, "com.gaoqingyingshitv.appsj")) {
			VideoController vc24 = new ChengchengFactory().createController(context);
			vc24.setPackageName("com.gaoqingyingshitv.appsj");
			appControllers.put("com.gaoqingyingshitv.appsj", vc24);
		}
		registeredApps.add("com.gaoqingyingshitv.appsj");
		appLabels.put("com.gaoqingyingshitv.appsj", "");

		if (!checkInstalled || AppInstallChecker.isInstalled(c, "com.xingxingshipintv.appsj")) {
			VideoController vc25 = new ChengchengFactory().createController(context);
			vc25.setPackageName("com.xingxingshipintv.appsj");
			appControllers.put("com.xingxingshipintv.appsj", vc25);
		}
		registeredApps.add("com.xingxingshipintv.appsj");
		appLabels.put("com.xingxingshipintv.appsj", "");

		registerAppQuick("com.sytvpro.tv");
		registerAppQuick("com.htyy.tv");
		registerAppQuick("com.yssp.tv");
		registerAppQuick("com.qysj.tv");

		// The dynamic lists come after the fixed entries, so a package in both keeps its fixed
		// controller; the AppListStore list is read before the two type lists.
		registerAllOpenVideoApps();
		registerTypeOneApps();
		registerTypeTwoApps();
		validatePackageName(this.customerID);
		try {
			checkPackageName(this.customerID);
		} catch (Exception ex) {
			MyLog.d(TAG, ex.getMessage());
		}
		// Region "tw" adds the extra packages last, each appended after everything above.
		if (!TextUtils.isEmpty(region) && region.equalsIgnoreCase("tw")) {
			String[] twArray = twPackages.split(",");
			for (int i = 0; i < twArray.length; i++) {
				registerNewApp(twArray[i], null);
			}
		}
	}

	/**
	 * The boolean fallbackEnabled parameter only sets the controller's reset flag; the field of
	 * the same name is not changed.
	 */
	private void registerTimedApp(String packageName, boolean first, boolean fallbackEnabled, long timeoutMs) {
		if (registeredApps.contains(packageName)) {
			return;
		}
		if (!checkInstalled || AppInstallChecker.isInstalled(context, packageName)) {
			VideoController videoController = new GenericFactory().createController(context);
			videoController.setPackageName(packageName);
			videoController.setReset(fallbackEnabled);
			videoController.setTimeout(timeoutMs);
			appControllers.put(packageName, videoController);
		}
		if (first) {
			registeredApps.add(0, packageName);
		} else {
			registeredApps.add(packageName);
		}
		appLabels.put(packageName, "");
	}

	/**
	 * Returns the first installed package in registeredApps order, whether or not it has a
	 * controller; null when none is installed or the list is empty.
	 */
	private String getInstalledApp() {
		String packageName = null;
		if (registeredApps != null && (!registeredApps.isEmpty())) {
			for (int i = 0; i < registeredApps.size(); i++) {
				String packageName2 = (String) registeredApps.get(i);
				if (AppInstallChecker.isInstalled(context, packageName2)) {
					packageName = packageName2;
					break;
				}
			}
			MyLog.d(TAG, "got installed:" + packageName);
		}
		return packageName;
	}

	/**
	 * Empty, auto-registered and registered names are skipped. The name is recorded in
	 * autoRegisteredApps before registering so unregisterAppAuto can undo it.
	 */
	private void registerAutoApp(String packageName) {
		if (TextUtils.isEmpty(packageName) || autoRegisteredApps.contains(packageName)) {
			return;
		}
		if (registeredApps.contains(packageName)) {
			return;
		}
		autoRegisteredApps.add(packageName);
		registerPlainApp(packageName, false);
	}

	/**
	 * Keyword branches are tested top to bottom against the raw name and the first match replaces
	 * packageName. If that package has no controller and rawName is non-empty, the default or
	 * first installed app is used; with an empty rawName the method returns null instead.
	 */
	private VideoController findVideoApp(String packageName, String rawName) {

		if (!TextUtils.isEmpty(rawName)) {
			String rawName2 = rawName.toLowerCase();
			// Matches against a lowercased copy of the raw name.
			if (rawName2.contains("腾讯视频") || rawName2.contains("云视听极光")) {
				packageName = "com.ktcp.video";
			} else if (rawName2.contains("爱奇艺") || rawName2.contains("银河奇异果")) {
				// Prefers whichever of the two packages is installed, checking com.gitvdemo.video
				// first, and falls back to com.gitvdemo.video when neither is.
				if (AppInstallChecker.isInstalled(context, "com.gitvdemo.video")) {
					packageName = "com.gitvdemo.video";
				} else if (AppInstallChecker.isInstalled(context, "com.gitvvideo.weihaoapk")) {
					packageName = "com.gitvvideo.weihaoapk";
				} else {
					packageName = "com.gitvdemo.video";
				}
			} else if (rawName2.contains("优酷") || rawName2.contains("cibn") || rawName2.contains("CIBN") || rawName2.contains("酷喵影视")) {
				packageName = "com.cibn.tv";
			} else if (rawName2.contains("南瓜电影")) {
				packageName = "com.vcinema.client.tv";
			} else if (rawName2.contains("b站") || rawName2.contains("云视听小电视")) {
				packageName = "com.xiaodianshi.tv.yst";
			} else if (rawName2.contains("YouTube") || rawName2.contains("youtube")) {
				packageName = "com.google.android.youtube.tv";
			} else if (rawName2.contains("netflix") || rawName2.contains("奈飞")) {
				packageName = "com.netflix.mediaclient";
			} else if (rawName2.contains("木星点播")) {
				packageName = "com.android.v5.vod.jupiter";
			} else if (rawName2.contains("金星点播")) {
				packageName = "com.yby.vod.v6.venus";
			} else if (rawName2.contains("超能点播")) {
				packageName = "com.android.v5.vod.chaoneng";
			} else if (rawName2.contains("恒星点播")) {
				packageName = "com.yby.vod.v6.star";
			} else if (rawName2.contains("鲨鱼点播")) {
				packageName = "com.yby.vod.v6.shark";
			} else if (rawName2.contains("金星影视")) {
				packageName = "com.yby.v10.mercury.tv";
			}
		}
		VideoController vc = null;
		try {
			// A missing key or a lookup failure leaves vc null, which leads to the default-app
			// path.
			if (!TextUtils.isEmpty(packageName)) {
				vc = (VideoController) this.appControllers.get(packageName);
			}
		} catch (Exception ex) {
		}
		if (vc != null) {
			return vc;
		}
		if (TextUtils.isEmpty(rawName)) {
			return null;
		}

		// Same choice order as openVideo: stored or suggested default, then the first installed
		// registered app.
		String packageName2 = getDefaultVideoApp();
		if (TextUtils.isEmpty(packageName2)) {
			packageName2 = getInstalledApp();
		}
		try {
			if (!TextUtils.isEmpty(packageName2)) {
				vc = (VideoController) this.appControllers.get(packageName2);
			}
		} catch (Exception ex) {
		}
		return vc;
	}

	/**
	 * Like registerTimedApp but sets no reset flag or timeout on the GenericFactory controller.
	 */
	private void registerPlainApp(String packageName, boolean first) {
		if (registeredApps.contains(packageName)) {
			return;
		}
		if (!checkInstalled || AppInstallChecker.isInstalled(context, packageName)) {
			VideoController videoController = new GenericFactory().createController(context);
			videoController.setPackageName(packageName);
			appControllers.put(packageName, videoController);
		}
		if (first) {
			registeredApps.add(0, packageName);
		} else {
			registeredApps.add(packageName);
		}
		appLabels.put(packageName, "");
	}

	/**
	 * Reads "defaultPackageVideo" from the "com.sellator.aispeech.setting" preferences, with
	 * AppTypeInfo.DEFAULT_PACKAGE_VIDEO as the default. Only an empty stored value leads to the
	 * first installed suggested app. A stored package that is no longer installed gives null
	 * without trying the suggested list, and the caller then uses getInstalledApp.
	 */
	private String getDefaultVideoApp() {
		SharedPrefsCtl spControl = new SharedPrefsCtl("com.sellator.aispeech.setting");
		String packageName = spControl.load(context, "defaultPackageVideo", AppTypeInfo.DEFAULT_PACKAGE_VIDEO);
		MyLog.d(TAG, "default:" + packageName);
		if (TextUtils.isEmpty(packageName)) {
			if (suggestedAppList != null) {
				for (int i = 0; i < suggestedAppList.size(); i++) {
					String pn = (String) suggestedAppList.get(i);
					if (AppInstallChecker.isInstalled(context, pn)) {
						packageName = pn;
						break;
					}
				}
			}
		}
		if (TextUtils.isEmpty(packageName)) {
			return null;
		}
		if (!AppInstallChecker.isInstalled(context, packageName)) {
			return null;
		}
		MyLog.d(TAG, "default:" + packageName);
		return packageName;
	}
}
