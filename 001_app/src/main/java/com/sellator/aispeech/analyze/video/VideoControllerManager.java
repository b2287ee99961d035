/*
 * Keeps a registry of video apps that maps each package name to a VideoController, which runs
 * voice searches in that app, and sends a spoken search to one of them. initWithRegion clears and
 * rebuilds the registry from a fixed set of packages, packages for the device channel, package
 * lists from AppListStore and AppInstallChecker, and an extra list for the "tw" region.
 * searchByRawName then picks a controller from keywords in the query, an explicit package, the
 * saved default or the first installed registered package. If none is found, it plays a "no video
 * app" audio prompt. Three structures are kept in step: registeredPackages (ordered),
 * controllerMap (package to controller, with no entry when the install check skipped creation) and
 * appLabels (package to display label, empty when there is none).
 */
package com.sellator.aispeech.analyze.video;

import com.sellator.aispeech.analyze.live.utils.AppInstallChecker;
import android.content.Context;
import android.text.TextUtils;

import app.device.AppListStore;
import device.ChannelIds;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.superuser.AppTypeInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;
import com.sellator.aispeech.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoControllerManager {
    private static String TAG = "VideoControllerBase";

    /**
     * Single shared instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static VideoControllerManager instance;
    private Context context;
    private VideoController currentController;
    /**
     * Ordered packages that getDefaultPackage tries when no saved default exists. The first one
     * that is installed wins. initWithRegion clears it.
     */
    private volatile ArrayList defaultCandidates;
    /**
     * Package name to controller. One controller instance can sit under several keys, as with the
     * three com.ktcp packages. A registered package has no entry here when checkInstalled is on
     * and the app was not installed at registration time.
     */
    private HashMap controllerMap;
    /**
     * Order matters: getInstalledPackage and getAppList walk this list from index 0. Registrations
     * with needLaunch true are inserted at the front.
     */
    private ArrayList registeredPackages;
    /**
     * Packages added by addSearchedApp after a successful in-app search. removeRecent can drop
     * only these again.
     */
    private ArrayList recentPackages;
    /**
     * Display label per registered package, "" when unknown. getAppList lists an uninstalled
     * package only when its label is non-empty.
     */
    private HashMap appLabels;
    private String pendingQuery;
    /**
     * Gates both AppInstallChecker.searchInApp paths in searchByRawName. It starts false.
     */
    private boolean fallbackEnabled;
    // When set, controllers are only created for apps that are actually installed
    private boolean checkInstalled;
    /**
     * Comma-separated package names, split and registered through registerNewApp only when
     * initWithRegion gets the region "tw".
     */
    private String extraPackageList;

    /**
     * Leaves every collection empty, so init or initWithRegion must run before searches can find a
     * controller.
     */
    private VideoControllerManager(Context context) {
        this.pendingQuery = null;
        this.fallbackEnabled = false;
        this.checkInstalled = false;
        this.extraPackageList = "com.conch.global,com.ubdata.uvod,com.vdo.jgys,com.vdo.pvtw,com.dream.hqyc,com.catchplay.asiaplay,net.fetnet.fetvvdo.tv,sg.hbo.hbogo,com.ibizatv.ch4,com.iqiyi.i18n.tv," +
                "com.netflix.ninja,com.liskovsoft.smarttubetv.beta,com.taiwanmobile.myVideotv,tw.com.gamer.android.animad,com.settv.tv,com.mgtv.tv.intl";
        this.context = context;
        this.currentController = null;
        this.defaultCandidates = new ArrayList();
        this.controllerMap = new HashMap();
        this.registeredPackages = new ArrayList();
        this.recentPackages = new ArrayList();
        this.appLabels = new HashMap();
        // Turns on checkInstalled when this app's own version code is 14306 or higher. With it
        // off, controllers are created for registered packages whether or not they are installed.
        if (BaseUtils.getPackageVersionCode(context, context.getPackageName()) >= 14306) {
            this.checkInstalled = true;
        }
    }

    private void checkQueryEmpty(String str) {
        TextUtils.isEmpty(str);
    }

    /**
     * Reads the saved default video package ("defaultPackageVideo" in the
     * "com.sellator.aispeech.setting" preferences), falling back to
     * AppTypeInfo.DEFAULT_PACKAGE_VIDEO. If that is empty, it takes the first installed candidate.
     */
    private String getDefaultPackage() {
        String load = new SharedPrefsCtl("com.sellator.aispeech.setting").load(this.context, "defaultPackageVideo", AppTypeInfo.DEFAULT_PACKAGE_VIDEO);
        MyLog.d(TAG, "default:" + load);
        // Candidates are consulted only when the saved value is empty. A saved package that is no
        // longer installed is not replaced by a candidate: the check below then returns null.
        if (TextUtils.isEmpty(load) && this.defaultCandidates != null) {
            int i = 0;
            while (true) {
                if (i >= this.defaultCandidates.size()) {
                    break;
                }
                String str = (String) this.defaultCandidates.get(i);
                if (AppInstallChecker.isAppInstalled(this.context, str)) {
                    load = str;
                    break;
                }
                i++;
            }
        }
        // Returns a package only when it is installed. Callers treat null as "no default" and move
        // on to getInstalledPackage.
        if (TextUtils.isEmpty(load) || (!AppInstallChecker.isAppInstalled(this.context, load))) {
            return null;
        }
        MyLog.d(TAG, "default:" + load);
        return load;
    }

    /**
     * Returns the first installed package in registeredPackages order, or null when the list is
     * empty or none is installed. Entries placed at the front by registerAppAt are therefore
     * preferred.
     */
    private String getInstalledPackage() {
        ArrayList arrayList = this.registeredPackages;
        String str = null;
        if (arrayList != null && !arrayList.isEmpty()) {
            int i = 0;
            while (true) {
                if (i >= this.registeredPackages.size()) {
                    break;
                }
                String str2 = (String) this.registeredPackages.get(i);
                if (AppInstallChecker.isAppInstalled(this.context, str2)) {
                    str = str2;
                    break;
                }
                i++;
            }
            MyLog.d(TAG, "got installed:" + str);
        }
        return str;
    }

    /**
     * The Context passed on the first call is the one kept. Later calls return the same instance
     * and ignore their argument.
     */
    public static VideoControllerManager getInstance(Context context) {
        if (instance == null) {
            instance = new VideoControllerManager(context);
        }
        return instance;
    }

    /**
     * Query keywords override the passed package. The query arrives already lower-cased from
     * searchByRawName and is lower-cased again here, and the first matching branch wins. If no
     * keyword matches, packageName stays as passed in.
     */
    private VideoController resolveController(String packageName, String query) {
        VideoController fallbackController;
        VideoController videoController = null;

        if (!TextUtils.isEmpty(query)) {
            String lowerCase = query.toLowerCase();
            if (lowerCase.contains("腾讯视频") || lowerCase.contains("云视听极光")) {
                packageName = "com.ktcp.video";
            } else if (lowerCase.contains("爱奇艺") || lowerCase.contains("银河奇异果")) {
                // Uses com.gitvdemo.video unless it is missing and com.gitvvideo.weihaoapk is
                // installed. Only weihaoapk installed gives weihaoapk; neither installed gives
                // com.gitvdemo.video.
                packageName = (AppInstallChecker.isAppInstalled(this.context, "com.gitvdemo.video") || !AppInstallChecker.isAppInstalled(this.context, "com.gitvvideo.weihaoapk")) ? "com.gitvdemo.video" : "com.gitvvideo.weihaoapk";
            } else if (!lowerCase.contains("优酷") && !lowerCase.contains("cibn") && !lowerCase.contains("CIBN") && !lowerCase.contains("酷喵影视")) {
                if (lowerCase.contains("南瓜电影")) {
                    packageName = "com.vcinema.client.tv";
                } else if (lowerCase.contains("b站") || lowerCase.contains("云视听小电视")) {
                    packageName = "com.xiaodianshi.tv.yst";
                } else if (lowerCase.contains("YouTube") || lowerCase.contains("youtube")) {
                    packageName = "com.google.android.youtube.tv";
                } else if (lowerCase.contains("netflix") || lowerCase.contains("奈飞")) {
                    packageName = "com.netflix.mediaclient";
                } else if (lowerCase.contains("木星点播")) {
                    packageName = "com.android.v5.vod.jupiter";
                } else if (lowerCase.contains("金星点播")) {
                    packageName = "com.yby.vod.v6.venus";
                } else if (lowerCase.contains("超能点播")) {
                    packageName = "com.android.v5.vod.chaoneng";
                } else if (lowerCase.contains("恒星点播")) {
                    packageName = "com.yby.vod.v6.star";
                } else if (lowerCase.contains("鲨鱼点播")) {
                    packageName = "com.yby.vod.v6.shark";
                } else if (lowerCase.contains("金星影视")) {
                    packageName = "com.yby.v10.mercury.tv";
                }
            } else {
                packageName = "com.cibn.tv";
            }
        }
        // A controller registered under the resolved package name is returned at once.
        VideoController matchedController = null;
        try {
            if (!TextUtils.isEmpty(packageName)) {
                matchedController = (VideoController) this.controllerMap.get(packageName);
            }
        } catch (Exception ignored) {
        }
        if (matchedController != null) {
            return matchedController;
        }
        // With an empty query there is no fallback to the default or first installed app, so the
        // result is null when the passed package has no controller.
        if (TextUtils.isEmpty(query)) {
            return null;
        }
        // Fallback order is the saved or candidate default, then the first installed registered
        // package. The result can still be null when that package has no controller entry.
        String queryToName = getDefaultPackage();
        if (TextUtils.isEmpty(queryToName)) {
            queryToName = getInstalledPackage();
        }
        try {
            if (!TextUtils.isEmpty(queryToName) && (fallbackController = (VideoController) this.controllerMap.get(queryToName)) != null) {
                videoController = fallbackController;
            }
        } catch (Exception ignored) {
        }
        return videoController;
    }

    /**
     * Registers each package that AppListStore returns for value 8 with a generic controller. The
     * inner try lets the remaining packages register when one fails.
     */
    private void registerOpenVideoApps() {
        MyLog.d(TAG, "register all open video");
        try {
            List appsByValue = AppListStore.getAppsByValue(this.context, 8L);
            if (appsByValue != null && !appsByValue.isEmpty()) {
                for (int i = 0; i < appsByValue.size(); i++) {
                    try {
                        registerNewApp((String) appsByValue.get(i), null);
                    } catch (Exception ignored) {
                    }
                }
            } else {
                MyLog.d(TAG, "no app :" + 8L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Packages that AppInstallChecker reports for type 2 get BasicVideoController instances
     * through addApp.
     */
    private void registerTypeTwoApps() {
        List packages = AppInstallChecker.getPackagesByType(this.context, 2);
        if (packages == null || packages.isEmpty()) {
            MyLog.d(TAG, "no app :2");
            return;
        }
        for (int i = 0; i < packages.size(); i++) {
            addApp((String) packages.get(i));
        }
    }

    /**
     * Packages that AppInstallChecker reports for type 1 get DefaultVideoController instances
     * through addDefaultApp.
     */
    private void registerTypeOneApps() {
        List packages = AppInstallChecker.getPackagesByType(this.context, 1);
        if (packages == null || packages.isEmpty()) {
            MyLog.d(TAG, "no app :1");
            return;
        }
        for (int i = 0; i < packages.size(); i++) {
            addDefaultApp((String) packages.get(i));
        }
    }

    /**
     * Registers a package with a ListVideoController and skips names already in the list. With
     * needLaunch true, each call inserts at index 0: registering A and then B gives [B, A, …], so
     * getInstalledPackage tries B first.
     */
    private void registerAppAt(final String str, boolean needLaunch) {
        if (this.registeredPackages.contains(str)) {
            return;
        }
        // Logs only the second half of the name. For "com.a.b" (7 characters), substring(3) prints
        // ".a.b".
        MyLog.d(TAG, "register app: **" + str.substring(str.length() / 2));
        VideoController videoController = null;
        if (!this.checkInstalled || AppInstallChecker.isAppInstalled(this.context, str)) {
            videoController = new ListVideoController().createController(this.context);
            videoController.setPackageName(str);
            this.controllerMap.put(str, videoController);
        }
        if (needLaunch) {
            this.registeredPackages.add(0, str);
        } else {
            this.registeredPackages.add(str);
        }
        this.appLabels.put(str, "");
    }

    private void addApp(String str) {
        addAppAt(str, false);
    }

    /**
     * Same registration pattern as registerAppAt, but with a BasicVideoController. The label is
     * stored as "" even when no controller is created, so the package still appears in
     * registeredPackages.
     */
    private void addAppAt(String str, boolean needLaunch) {
        if (this.registeredPackages.contains(str)) {
            return;
        }
        VideoController videoController = null;
        if (!this.checkInstalled || AppInstallChecker.isAppInstalled(this.context, str)) {
            videoController = new BasicVideoController().createController(this.context);
            videoController.setPackageName(str);
            this.controllerMap.put(str, videoController);
        }
        if (needLaunch) {
            this.registeredPackages.add(0, str);
        } else {
            this.registeredPackages.add(str);
        }
        this.appLabels.put(str, "");
    }

    private void addDefaultApp(String str) {
        addDefaultAppAt(str, false);
    }

    /**
     * Same registration pattern with a DefaultVideoController. It is used by addDefaultApp,
     * addSearchedApp and the type 1 list.
     */
    private void addDefaultAppAt(String str, boolean needLaunch) {
        if (this.registeredPackages.contains(str)) {
            return;
        }
        VideoController videoController = null;
        if (!this.checkInstalled || AppInstallChecker.isAppInstalled(this.context, str)) {
            videoController = new DefaultVideoController().createController(this.context);
            videoController.setPackageName(str);
            this.controllerMap.put(str, videoController);
        }
        if (needLaunch) {
            this.registeredPackages.add(0, str);
        } else {
            this.registeredPackages.add(str);
        }
        this.appLabels.put(str, "");
    }

    /**
     * Like addDefaultAppAt, but marks the controller as launch-pending with a delay in
     * milliseconds. searchByRawName consumes this once, sleeping before the first search in that
     * app.
     */
    private void addDelayedApp(String str, boolean needLaunch, boolean waitOnLaunch, long delayMs) {
        if (this.registeredPackages.contains(str)) {
            return;
        }
        VideoController videoController = null;
        if (!this.checkInstalled || AppInstallChecker.isAppInstalled(this.context, str)) {
            videoController = new DefaultVideoController().createController(this.context);
            videoController.setPackageName(str);
            videoController.setLaunchPending(waitOnLaunch);
            videoController.setLaunchDelay(delayMs);
            this.controllerMap.put(str, videoController);
        }
        if (needLaunch) {
            this.registeredPackages.add(0, str);
        } else {
            this.registeredPackages.add(str);
        }
        this.appLabels.put(str, "");
    }

    /**
     * Records a package found by an in-app search as recent, but only when it is neither recent
     * nor registered yet. Duplicates are therefore ignored, and fixed registrations never become
     * removable through removeRecent.
     */
    private void addSearchedApp(final String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        if (this.recentPackages.contains(pkg) || this.registeredPackages.contains(pkg)) {
            return;
        }
        this.recentPackages.add(pkg);
        addDefaultAppAt(pkg, false);
    }

    private void checkQueryEmptyAgain(String str) {
        TextUtils.isEmpty(str);
    }

    /**
     * Exact, case-sensitive match against registeredPackages. Returns false for an empty name and
     * skips empty entries in the list.
     */
    public boolean isRegistered(Context context, String str) {
        if (!TextUtils.isEmpty(str) && this.registeredPackages != null) {
            try {
                for (int i = 0; i < this.registeredPackages.size(); i++) {
                    String str2 = (String) this.registeredPackages.get(i);
                    if (!TextUtils.isEmpty(str2)) {
                        if (str2.equals(str)) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Builds the visible list in registry order. Installed packages are always included. An
     * uninstalled package is included only when its label is non-empty and
     * BaseUtils.showInstalledAppOnly is false. For example, an uninstalled com.qiyi.video (label
     * "") is never listed.
     */
    public ArrayList getAppList() {
        MyLog.d(TAG, "getAppList");
        boolean showInstalledAppOnly = BaseUtils.showInstalledAppOnly(this.context);
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < this.registeredPackages.size(); i++) {
            String str = (String) this.registeredPackages.get(i);
            String str2 = (String) this.appLabels.get(str);
            if (AppInstallChecker.isAppInstalled(this.context, str)) {
                arrayList.add(str);
            } else if (!TextUtils.isEmpty(str2) && !showInstalledAppOnly) {
                arrayList.add(str);
            }
        }
        return arrayList;
    }

    /**
     * Returns the live label map rather than a copy, so changes made by the caller change the
     * registry.
     */
    public HashMap getAppListMap() {
        MyLog.d(TAG, "getAppListMap");
        return this.appLabels;
    }

    /**
     * Passes a null region, so the "tw" extra list is not registered.
     */
    public void init(Context context, String str) {
        initWithRegion(context, str, null);
    }

    /**
     * Rebuilds the registry from scratch after clearing the collections. currentController is not
     * reset here and can still refer to a controller from the previous registry.
     */
    public void initWithRegion(Context context, String str, String str2) {
        MyLog.d(TAG, "initVideoFactory," + str);
        this.defaultCandidates.clear();
        this.controllerMap.clear();
        this.registeredPackages.clear();
        this.recentPackages.clear();
        this.appLabels.clear();
        // The channel ID decides which groups of registerAppAt packages are added further down.
        String channelID = BaseUtils.getChannelID(this.context);
        TextUtils.isEmpty(str);
        // The YouTube TV, Netflix and com.ktcp entries get controllers without the install check,
        // so lookups for them succeed even when those apps are absent.
        VideoController youtubeTvController = new YouTubeVideoFactory().createHandler(this.context);
        youtubeTvController.setPackageName("com.google.android.youtube.tv");
        this.controllerMap.put("com.google.android.youtube.tv", youtubeTvController);
        this.registeredPackages.add("com.google.android.youtube.tv");
        this.appLabels.put("com.google.android.youtube.tv", "YouTube TV");
        if (!this.checkInstalled || AppInstallChecker.isAppInstalled(context, "com.google.android.youtube")) {
            VideoController youtubeController = new YouTubeVideoFactory().createHandler(this.context);
            youtubeController.setPackageName("com.google.android.youtube");
            this.controllerMap.put("com.google.android.youtube", youtubeController);
        }
        this.registeredPackages.add("com.google.android.youtube");
        this.appLabels.put("com.google.android.youtube", "YouTube");
        VideoController netflixController = new NetflixVideoController().createController(this.context);
        netflixController.setPackageName("com.netflix.mediaclient");
        this.controllerMap.put("com.netflix.mediaclient", netflixController);
        this.registeredPackages.add("com.netflix.mediaclient");
        this.appLabels.put("com.netflix.mediaclient", "Netflix");
        if (!this.checkInstalled || AppInstallChecker.isAppInstalled(context, "com.gitvdemo.video")) {
            VideoController gitvController = new GitvVideoController().createController(this.context);
            gitvController.setPackageName("com.gitvdemo.video");
            this.controllerMap.put("com.gitvdemo.video", gitvController);
        }
        this.registeredPackages.add("com.gitvdemo.video");
        this.appLabels.put("com.gitvdemo.video", "银河奇异果[语音版]");

        // One controller instance serves all three com.ktcp package names, and setPackageName is
        // not called on it here.
        VideoController ktcpController = new KtcpVideoController().createController(this.context);
        this.controllerMap.put("com.ktcp.video", ktcpController);
        this.registeredPackages.add("com.ktcp.video");
        this.appLabels.put("com.ktcp.video", "云视听极光");
        this.controllerMap.put("com.ktcp.tvvideo", ktcpController);
        this.registeredPackages.add("com.ktcp.tvvideo");
        this.appLabels.put("com.ktcp.tvvideo", "云视听极光TV");
        this.controllerMap.put("com.ktcp.svideo", ktcpController);
        this.registeredPackages.add("com.ktcp.svideo");
        this.appLabels.put("com.ktcp.svideo", "云视听极光极速版");
        if (!this.checkInstalled || AppInstallChecker.isAppInstalled(context, "com.qiyi.video.pad")) {
            VideoController qiyiPadController = new QiyiVideoController().createController(this.context);
            this.controllerMap.put("com.qiyi.video.pad", qiyiPadController);
        }
        this.registeredPackages.add("com.qiyi.video.pad");
        this.appLabels.put("com.qiyi.video.pad", "");
        if (!this.checkInstalled || AppInstallChecker.isAppInstalled(context, "com.qiyi.video")) {
            VideoController qiyiController = new QiyiVideoController().createController(this.context);
            qiyiController.setPackageName("com.qiyi.video");
            this.controllerMap.put("com.qiyi.video", qiyiController);
        }
        this.registeredPackages.add("com.qiyi.video");
        this.appLabels.put("com.qiyi.video", "");
        if (!this.checkInstalled || AppInstallChecker.isAppInstalled(context, "com.gitvvideo.weihaoapk")) {
            VideoController weihaoController = new WeihaoVideoController().createController(this.context);
            weihaoController.setPackageName("com.gitvvideo.weihaoapk");
            this.controllerMap.put("com.gitvvideo.weihaoapk", weihaoController);
        }
        this.registeredPackages.add("com.gitvvideo.weihaoapk");
        this.appLabels.put("com.gitvvideo.weihaoapk", "银河奇异果TV");
        if (!this.checkInstalled || AppInstallChecker.isAppInstalled(context, "com.letv.leso")) {
            VideoController letvVideoController = new LesoVideoController().createController(this.context);
            this.controllerMap.put("com.letv.leso", letvVideoController);
        }
        this.registeredPackages.add("com.letv.leso");
        this.appLabels.put("com.letv.leso", "乐视频/万象搜索");
        if (!this.checkInstalled || AppInstallChecker.isAppInstalled(context, "com.cibn.tv")) {
            VideoController cibnVideoController = new CibnVideoController().createController(this.context);
            this.controllerMap.put("com.cibn.tv", cibnVideoController);
        }
        this.registeredPackages.add("com.cibn.tv");
        this.appLabels.put("com.cibn.tv", "CIBN酷喵");
        if (!this.checkInstalled || AppInstallChecker.isAppInstalled(context, "com.xiaodianshi.tv.yst")) {
            VideoController ystVideoController = new YstVideoController().createController(this.context);
            this.controllerMap.put("com.xiaodianshi.tv.yst", ystVideoController);
        }
        this.registeredPackages.add("com.xiaodianshi.tv.yst");
        this.appLabels.put("com.xiaodianshi.tv.yst", "云视听小电视");
        // registerAppAt inserts these at the front of registeredPackages. The V5 jupiter package
        // is always added, while chaoneng and star are added only when installed.
        if (ChannelIds.CHANNEL_V5.equals(channelID)) {
            registerAppAt("com.android.v5.vod.jupiter", true);
            if (AppInstallChecker.isAppInstalled(this.context, "com.android.v5.vod.chaoneng")) {
                registerAppAt("com.android.v5.vod.chaoneng", true);
            }
            if (AppInstallChecker.isAppInstalled(this.context, "com.yby.vod.v6.star")) {
                registerAppAt("com.yby.vod.v6.star", true);
            }
        }
        // CHANNEL_V6_V10 matches both this block and the next, so it gets six front-inserted
        // packages.
        if (ChannelIds.CHANNEL_V6.equals(channelID) || ChannelIds.CHANNEL_V6_V10.equals(channelID)) {
            registerAppAt("com.yby.vod.v6.venus", true);
            registerAppAt("com.yby.vod.v6.shark", true);
            registerAppAt("com.yby.vod.v6.chaoneng", true);
        }
        if (ChannelIds.CHANNEL_V6_V10.equals(channelID) || ChannelIds.CHANNEL_V10.equals(channelID)) {
            registerAppAt("com.yby.v10.mercury.tv", true);
            registerAppAt("com.yby.v10.chaoneng", true);
            registerAppAt("com.yby.v10.shark", true);
        }
        if (ChannelIds.CHANNEL_V11.equals(channelID)) {
            registerAppAt("com.yby.v11.mercury.tv", true);
            registerAppAt("com.yby.v11.chaoneng", true);
            registerAppAt("com.yby.v11.shark", true);
        }
        if (!this.checkInstalled || AppInstallChecker.isAppInstalled(context, "com.vcinema.client.tv")) {
            VideoController vcinemaController = new VcinemaVideoController().createController(this.context);
            this.controllerMap.put("com.vcinema.client.tv", vcinemaController);
        }
        this.registeredPackages.add("com.vcinema.client.tv");
        this.appLabels.put("com.vcinema.client.tv", "南瓜电影");
        if (!this.checkInstalled || AppInstallChecker.isAppInstalled(context, "com.youku.taitan.tv")) {
            VideoController youkuController = new CibnVideoController().createController(this.context);
            youkuController.setPackageName("com.youku.taitan.tv");
            this.controllerMap.put("com.youku.taitan.tv", youkuController);
        }
        this.registeredPackages.add("com.youku.taitan.tv");
        this.appLabels.put("com.youku.taitan.tv", "");
        if (!this.checkInstalled || AppInstallChecker.isAppInstalled(context, "com.sohuott.tv.vod")) {
            VideoController sohuController = new SohuVideoController().createController(this.context);
            this.controllerMap.put("com.sohuott.tv.vod", sohuController);
        }
        this.registeredPackages.add("com.sohuott.tv.vod");
        this.appLabels.put("com.sohuott.tv.vod", "云视听悦厅TV");
        if (!this.checkInstalled || AppInstallChecker.isAppInstalled(context, "com.sohuott.tv.lite")) {
            VideoController sohuLiteController = new SohuVideoController().createController(this.context);
            sohuLiteController.setPackageName("com.sohuott.tv.lite");
            this.controllerMap.put("com.sohuott.tv.lite", sohuLiteController);
        }
        this.registeredPackages.add("com.sohuott.tv.lite");
        this.appLabels.put("com.sohuott.tv.lite", "");
        // Unlike most entries, com.bestv.ott is registered only when installed, whatever
        // checkInstalled says. Otherwise it is absent from every collection.
        if (AppInstallChecker.isAppInstalled(this.context, "com.bestv.ott")) {
            VideoController bestvController = new BestvVideoController().createController(this.context);
            bestvController.setPackageName("com.bestv.ott");
            this.controllerMap.put("com.bestv.ott", bestvController);
            this.registeredPackages.add("com.bestv.ott");
            this.appLabels.put("com.bestv.ott", "视频");
        }
        if (!this.checkInstalled || AppInstallChecker.isAppInstalled(context, "tv.fun.orgban")) {
            VideoController orgbanController = new BestvVideoController().createController(this.context);
            orgbanController.setPackageName("tv.fun.orgban");
            this.controllerMap.put("tv.fun.orgban", orgbanController);
        }
        this.registeredPackages.add("tv.fun.orgban");
        this.appLabels.put("tv.fun.orgban", "橙子瓣瓣");
        if (!this.checkInstalled || AppInstallChecker.isAppInstalled(this.context, "tv.ysten.xinba.yiban")) {
            VideoController ystenController = new YistenVideoController().createController(this.context);
            ystenController.setPackageName("tv.ysten.xinba.yiban");
            this.controllerMap.put("tv.ysten.xinba.yiban", ystenController);
        }
        this.registeredPackages.add("tv.ysten.xinba.yiban");
        this.appLabels.put("tv.ysten.xinba.yiban", "怡伴影视");
        if (!this.checkInstalled || AppInstallChecker.isAppInstalled(this.context, "tv.huashi.jetsenx.jetsenfilx.hdtv")) {
            VideoController huashiController = new HuashiVideoController().createController(this.context);
            huashiController.setPackageName("tv.huashi.jetsenx.jetsenfilx.hdtv");
            this.controllerMap.put("tv.huashi.jetsenx.jetsenfilx.hdtv", huashiController);
        }
        this.registeredPackages.add("tv.huashi.jetsenx.jetsenfilx.hdtv");
        this.appLabels.put("tv.huashi.jetsenx.jetsenfilx.hdtv", "橘视听");

        // The Dangbei package name comes from the controller itself rather than from a literal.
        VideoController dangbeiController = new DangbeiVideoController().createController(this.context);
        this.controllerMap.put(dangbeiController.getPackageName(), dangbeiController);
        this.appLabels.put(dangbeiController.getPackageName(), "当贝视频");
        this.registeredPackages.add(dangbeiController.getPackageName());
        if (!this.checkInstalled || AppInstallChecker.isAppInstalled(context, "com.tvxm.launcher")) {
            VideoController tvxmController = new GitvVideoController().createController(this.context);
            tvxmController.setPackageName("com.tvxm.launcher");
            this.controllerMap.put("com.tvxm.launcher", tvxmController);
        }
        this.registeredPackages.add("com.tvxm.launcher");
        this.appLabels.put("com.tvxm.launcher", "");
        if (!this.checkInstalled || AppInstallChecker.isAppInstalled(context, "com.movienn.video")) {
            VideoController movieController = new VideoControllerFactory().createController(this.context);
            this.controllerMap.put("com.movienn.video", movieController);
        }
        this.registeredPackages.add("com.movienn.video");
        this.appLabels.put("com.movienn.video", "影牛牛");
        if (!this.checkInstalled || AppInstallChecker.isAppInstalled(context, "com.haiyin.ynnmovie")) {
            VideoController haiyinController = new HaiyinVideoFactory().createHandler(this.context);
            this.controllerMap.put("com.haiyin.ynnmovie", haiyinController);
        }
        this.registeredPackages.add("com.haiyin.ynnmovie");
        this.appLabels.put("com.haiyin.ynnmovie", "");
        // From here on, registration goes through helpers that skip names already in
        // registeredPackages, so a package registered by hand above keeps its controller.
        addApp("com.bcy.tv");
        registerNewApp("com.bcy.app", null);
        registerNewApp("com.jh2.tv", null);
        // Launch-pending apps wait 2000 ms before their first search. searchByRawName raises any
        // delay under 1000 ms to 1000.
        addDelayedApp("com.centent.buou", false, true, 2000L);
        addDefaultApp("com.huawei.himovceie");
        addDelayedApp("com.fanty.anoid.tw", false, true, 2000L);
        addDelayedApp("com.cupfox.android.tv", false, true, 2000L);
        addDefaultApp("com.phoenix.tv");
        addDelayedApp("com.yingshidaquan.h0", false, true, 2000L);
        addDelayedApp("com.yingshida.quan", false, true, 2000L);
        addDelayedApp("wang.qiyue.anbang.tv", false, true, 2000L);
        addDefaultApp("com.ella.tvbox");
        addDefaultApp("com.senmang.CatBox");
        addDefaultApp("com.senmang.itvbox");
        addDefaultApp("com.centent.jiujiu");
        addDefaultApp("com.mygithub0.tvbox0.osdX");
        addDefaultApp("com.keyunsoftware.cc");
        addDefaultApp("com.huaxisoftware.cc");
        addDefaultApp("android.dazhongys.tvapp");
        addDefaultApp("com.zjystv.tv");
        addDefaultApp("com.shenma.yuyingtv");
        addDefaultApp("com.hsysyy.cn");
        addDefaultApp("com.yingku.yibannbdeyx.tw");
        addDefaultApp("com.github.tvbox.pro");
        addDefaultApp("com.aishang.shengji");
        addDelayedApp("com.ysnz.v0415", false, true, 2000L);
        addDefaultApp("com.okey.tvbox.box");
        addDefaultApp("com.jumi.tv");
        if (!this.checkInstalled || AppInstallChecker.isAppInstalled(context, "com.chengchengtv.appsj")) {
            VideoController chengchengController = new AppsjVideoController().createController(this.context);
            this.controllerMap.put("com.chengchengtv.appsj", chengchengController);
        }
        this.registeredPackages.add("com.chengchengtv.appsj");
        this.appLabels.put("com.chengchengtv.appsj", "");
        if (!this.checkInstalled || AppInstallChecker.isAppInstalled(context, "com.gaoqingyingshitv.appsj")) {
            VideoController gaoqingController = new AppsjVideoController().createController(this.context);
            gaoqingController.setPackageName("com.gaoqingyingshitv.appsj");
            this.controllerMap.put("com.gaoqingyingshitv.appsj", gaoqingController);
        }
        this.registeredPackages.add("com.gaoqingyingshitv.appsj");
        this.appLabels.put("com.gaoqingyingshitv.appsj", "");
        if (!this.checkInstalled || AppInstallChecker.isAppInstalled(context, "com.xingxingshipintv.appsj")) {
            VideoController xingxingController = new AppsjVideoController().createController(this.context);
            xingxingController.setPackageName("com.xingxingshipintv.appsj");
            this.controllerMap.put("com.xingxingshipintv.appsj", xingxingController);
        }
        this.registeredPackages.add("com.xingxingshipintv.appsj");
        this.appLabels.put("com.xingxingshipintv.appsj", "");
        addApp("com.sytvpro.tv");
        addApp("com.htyy.tv");
        addApp("com.yssp.tv");
        addApp("com.qysj.tv");
        // The dynamic lists run after all fixed registrations. A package they return that is
        // already registered keeps its existing controller.
        registerOpenVideoApps();
        registerTypeOneApps();
        registerTypeTwoApps();
        checkQueryEmpty(this.pendingQuery);
        try {
            checkQueryEmptyAgain(this.pendingQuery);
        } catch (Exception e) {
            MyLog.d(TAG, e.getMessage());
        }
        // Extra apps only registered for the "tw" region
        if (!TextUtils.isEmpty(str2)) {
            // equalsIgnoreCase also matches "TW". Each name goes through registerNewApp, which
            // skips duplicates.
            if (str2.equalsIgnoreCase("tw")) {
                for (String str3 : this.extraPackageList.split(",")) {
                    registerNewApp(str3, null);
                }
            }
        }
    }

    /**
     * Picks a controller only when none is current, trying the default package and then the first
     * installed one. An existing currentController is reused as is, and prepare() runs on
     * whichever controller is current.
     */
    public void prepareCurrentController() {
        if (this.currentController == null) {
            String str = getDefaultPackage();
            if (TextUtils.isEmpty(str)) {
                str = getInstalledPackage();
            }
            if (!TextUtils.isEmpty(str)) {
                this.currentController = (VideoController) this.controllerMap.get(str);
            }
        }
        VideoController videoController = this.currentController;
        if (videoController != null) {
            videoController.prepare();
        }
    }

    /**
     * Returns true for a new registration and also for a name that is already registered. It
     * returns false only for an empty name.
     */
    public boolean registerNewApp(String packageName, String launchActivity) {
        // Logs only the last third of the name. For a 9-character name, substring(6) prints the
        // last 3 characters.
        MyLog.d(TAG, "register new app: **" + packageName.substring((packageName.length() * 2) / 3));
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        for (int i = 0; i < this.registeredPackages.size(); i++) {
            if (((String) this.registeredPackages.get(i)).equals(packageName)) {
                MyLog.d(TAG, "this package has been registered");
                return true;
            }
        }
        // Uses a GenericVideoController that carries the optional launch activity, which may be
        // null.
        if (!this.checkInstalled || AppInstallChecker.isAppInstalled(this.context, packageName)) {
            VideoController videoController = new GenericVideoController().createController(this.context);
            this.controllerMap.put(packageName, videoController);
            videoController.setPackageName(packageName);
            videoController.setLaunchActivity(launchActivity);
        }
        this.registeredPackages.add(packageName);
        this.appLabels.put(packageName, "");
        return true;
    }

    /**
     * Routes a spoken search. The raw name is tried first, then an in-app search for an
     * unregistered package (when fallbackEnabled), then resolveController. After that come the
     * in-app search again and finally the spoken prompt. str2 must be non-null because toLowerCase
     * is called on it. The result is true on every path except the controller's own search result.
     */
    public boolean searchByRawName(String str, String str2) {
        String lowerCase = str2.toLowerCase();
        MyLog.d(TAG, "searchByRawName:" + lowerCase);
        if (AppInstallChecker.handleRawName(this.context, lowerCase)) {
            return true;
        }
        if (this.fallbackEnabled && !TextUtils.isEmpty(str) && !isRegistered(this.context, str) && AppInstallChecker.searchInApp(this.context, str, lowerCase)) {
            addSearchedApp(str);
            return true;
        }
        // The resolved controller becomes currentController even when the search later fails. A
        // null result replaces any earlier currentController.
        this.currentController = resolveController(str, lowerCase);
        if (this.currentController != null) {
            // The launch wait applies only when the passed package is not itself registered, for
            // example when it is empty or the controller came from a keyword or the default.
            if (!isRegistered(this.context, str)) {
                try {
                    if (this.currentController.isLaunchPending()) {
                        // The flag is cleared before sleeping so the wait happens once per
                        // controller. A delay of 2000 ms from addDelayedApp sleeps 2000 ms, 300 ms
                        // is raised to 1000 ms, and an empty package always sleeps 500 ms. The
                        // sleep blocks the calling thread.
                        this.currentController.setLaunchPending(false);
                        if (TextUtils.isEmpty(str)) {
                            Thread.sleep(500L);
                        } else {
                            long delay = this.currentController.getLaunchDelay();
                            if (delay < 1000) {
                                delay = 1000;
                            }
                            Thread.sleep(delay);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return this.currentController.search(str, lowerCase);
        }
        // Second in-app attempt, reached when no controller was resolved. A non-empty package is
        // remembered as recent on success.
        if (this.fallbackEnabled && AppInstallChecker.searchInApp(this.context, str, lowerCase)) {
            if (!TextUtils.isEmpty(str)) {
                addSearchedApp(str);
            }
            return true;
        }
        // The prompt file is chosen by the device language (Chinese or English), and true is still
        // returned.
        if (BaseUtils.isZh(this.context)) {
            SystemUtils.sendAudioFileToSynthesizerService(this.context, "vf_no_video_tv_available_cn.mp3");
        } else {
            SystemUtils.sendAudioFileToSynthesizerService(this.context, "vf_no_video_tv_available_en.mp3");
        }
        return true;
    }

    public void setPendingQuery(String str) {
        this.pendingQuery = str;
    }

    /**
     * Removes the package from all three registry structures and returns true even when it was not
     * registered. ArrayList.remove(Object) drops only the first matching entry. recentPackages is
     * left to removeRecent.
     */
    public boolean unregisterApp(String str) {
        MyLog.d(TAG, "unregister app:" + str);
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        try {
            this.controllerMap.remove(str);
            this.registeredPackages.remove(str);
            this.appLabels.remove(str);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only packages added by addSearchedApp are affected, so fixed and list-based registrations
     * stay in place.
     */
    public void removeRecent(String str) {
        if (!TextUtils.isEmpty(str) && this.recentPackages.contains(str)) {
            this.recentPackages.remove(str);
            unregisterApp(str);
        }
    }
}
