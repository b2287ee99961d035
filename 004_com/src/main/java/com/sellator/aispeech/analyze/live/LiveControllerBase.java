/*
 * Keeps one shared registry of live-TV player apps, each stored as a package name in a priority
 * list and, where it is allowed, mapped to a ChannelController built by a factory for that app
 * family. initLiveFactory clears every collection and rebuilds them in a fixed order:
 * vendor-specific apps, region-dependent apps inserted at the front, apps reported by
 * AppInstallChecker, and optionally a Taiwan list. initTask runs that rebuild on the main looper,
 * then refreshes the repository and appends its default apps. openByChannelName and openLive pick
 * a controller by category, else by the stored default or suggested app, else by the first
 * installed package in list order. The picked controller is kept in currentLive, which
 * nextChannel, preChannel and openByChannelNumber act on.
 */
package com.sellator.aispeech.analyze.live;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.live.AutoChannelFactory;
import com.android.live.BukaChannelFactory;
import com.android.live.CboxChannelFactory;
import com.android.live.ChannelController;
import com.android.live.ChannelControllerFactory;
import device.ChannelIds;
import com.android.live.CloudMediaChannelFactory;
import com.android.live.CmChannelFactory;
import com.sellator.aispeech.analyze.live.utils.AppInstallChecker;
import com.android.live.GeneralChannelFactory;
import com.android.live.GenericChannelFactory;
import com.android.live.HisiChannelFactory;
import com.android.live.HuanChannelFactory;
import com.android.live.JdChannelFactory;
import com.android.live.JerryChannelFactory;
import com.android.live.KktvChannelFactory;
import com.android.live.LiveControllerFactory;
import com.android.live.LiveDataRepository;
import com.android.live.PanoramaChannelFactory;
import com.android.live.QcChannelFactory;
import com.android.live.QxChannelFactory;
import com.android.live.TclChannelFactory;
import com.sellator.aispeech.analyze.live.utils.LiveDataInfo;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.superuser.AppTypeInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;
import com.sellator.aispeech.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LiveControllerBase {
    private static String TAG = "LiveControllerBase";

    private String customerId = null;
    /**
     * Package name to controller. When newVersionSupported is true, only packages that were
     * installed at registration time get an entry, so a package can be listed in registeredApps
     * with no controller here.
     */
    private volatile HashMap liveControllers;
    /**
     * Ordered list of registered package names; earlier entries win when findInstalledApp picks a
     * fallback, which is why some registrations insert at index 0.
     */
    private volatile ArrayList registeredApps;
    /**
     * Packages added through registerAutoApp after AppInstallChecker opened them by channel; only
     * these can be removed by unregisterAppAuto.
     */
    private ArrayList autoRegisteredApps;
    /**
     * Package name to display label. Almost every path stores an empty string; only
     * registerGeneralLiveApps stores a real application label.
     */
    private volatile HashMap appDisplayNames;
    /**
     * Filled by updateSuggestedAppList and read by findDefaultLiveApp when no default package is
     * stored in settings.
     */
    private volatile ArrayList suggestedApps;

    /**
     * Created lazily by getInstance and never replaced, so every caller shares the collections
     * below.
     */
    private static LiveControllerBase instance;
    private Context context;

    /**
     * Controller chosen by the last openByChannelName or openLive call. It stays null until one of
     * them finds a controller, and the channel-step methods do nothing while it is null.
     */
    private ChannelController currentLive;

    /**
     * 台湾可用app列表
     */
    private String twChannelPackages = "com.conch.globallive,com.ubdata.ublive,com.ubdata.hdtv,com.ubdata.ubtv2,com.pv.js.tw,com.tv.pvtw,com.dreamtv.tw,com.dream.hqtv,com.app.feddms,com.twgood.android,tw.com.ftv.android,com.pikolive,com.faintv.iptv.app,live.free.tv_tw,com.js.litv.home,ott.elta.tv,tv.camerabay,com.espn.scoer_center,com.accuvally.ttv,com.tvbs.news,com.ptsplus.app,tw.com.ctitv.ctitvnews,com.olis.pts,net.i_Favorites.Tvnews,com.ebc.news,pintech.sjtv,com.ctappstudio.tvnews,com.sharjie.livetvdemo";

    /**
     * When false, controllers are created for packages whether or not they are installed; when
     * true, most registrations create a controller only for installed packages but still list the
     * package.
     */
    private boolean newVersionSupported;

    /**
     * Starts with all collections empty; nothing is registered until initLiveFactory runs.
     */
    private LiveControllerBase(Context context) {
        this.context = context;
        this.currentLive = null;

        this.suggestedApps = new ArrayList();
        this.liveControllers = new HashMap();
        this.registeredApps = new ArrayList();
        this.autoRegisteredApps = new ArrayList();
        this.appDisplayNames = new HashMap();

        newVersionSupported = false;
        // The version code of this app's own package is read once here. For example, 14305 leaves
        // the flag false and 14306 sets it, and it is not re-read later.
        int versionCode = BaseUtils.getPackageVersionCode(this.context, this.context.getPackageName());
        if (versionCode >= 14306) {
            newVersionSupported = true;
        }
    }

    /**
     * Appends packageName at the end of the priority list with an empty label and a generic
     * controller carrying user_agent as its extra. A package that is already listed returns true
     * without changes, and an empty name returns false.
     */
    private boolean registerApp(String packageName, String user_agent, boolean scan) {
        MyLog.d(TAG, "register new app: **" + packageName.substring(packageName.length() * 2 / 3));
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        for (int i = 0; i < this.registeredApps.size(); i++) {
            if (((String) this.registeredApps.get(i)).equals(packageName)) {
                MyLog.d(TAG, "this package has been registered");
                return true;
            }
        }
        // With the version flag set, a package that is not installed is listed but gets no
        // controller, so findLiveController can resolve to it yet return null.
        if (!this.newVersionSupported || AppInstallChecker.isInstalled(this.context, packageName)) {
            ChannelController cl = new GenericChannelFactory().createController(this.context);
            this.liveControllers.put(packageName, cl);
            cl.setPackageName(packageName);
            cl.setExtra(user_agent);
        }
        this.registeredApps.add(packageName);
        this.appDisplayNames.put(packageName, "");
        return true;
    }

    /**
     * Skips packages already present in either list, so a package that was registered by
     * initLiveFactory is never tracked as auto and cannot be removed by unregisterAppAuto.
     */
    private void registerAutoApp(String packageName) {
        if (!TextUtils.isEmpty(packageName) && !this.autoRegisteredApps.contains(packageName) && !this.registeredApps.contains(packageName)) {
            this.autoRegisteredApps.add(packageName);
            registerSimpleApp(packageName, false);
        }
    }

    /**
     * Appends every package AppInstallChecker reports for argument 1, in the order returned.
     * registerSimpleApp skips packages that are already listed, so they keep their earlier
     * position. Exceptions are swallowed so the rebuild continues.
     */
    private void loadInstalledApps() {
        try {
            List<String> list_packages = AppInstallChecker.getInstalledApps(this.context, 1);
            if (list_packages != null && !list_packages.isEmpty()) {
                for (int i = 0; i < list_packages.size(); i++) {
                    registerAppAtEnd((String) list_packages.get(i));
                }
                return;
            }
            MyLog.d(TAG, "no app :1");
        } catch (Exception e) {
        }
    }

    /**
     * Feeds the repository's default app list through registerGeneralLiveApps, which skips
     * packages that are already listed.
     */
    private void registerDefaultGeneralApps() {
        LiveDataRepository repository = LiveDataRepository.getInstance(this.context);
        registerGeneralLiveApps(repository.getDefaultApps());
    }

    /**
     * The context passed on the first call is kept for the life of the instance; contexts passed
     * later are ignored.
     */
    public static LiveControllerBase getInstance(Context context) {
        if (instance == null) {
            instance = new LiveControllerBase(context);
        }
        return instance;
    }

    /**
     * True only when category exactly equals a listed package name, whether or not that package
     * has a controller. openByChannelName uses this to decide whether the app still needs
     * launching.
     */
    public boolean checkCategory(String category) {
        boolean result = false;
        if (TextUtils.isEmpty(category)) {
            return false;
        }
        if (this.registeredApps != null) {
            try {
                int i = 0;
                while (i < this.registeredApps.size()) {
                    String strCategory = (String) this.registeredApps.get(i);
                    if (!TextUtils.isEmpty(strCategory) && strCategory.equals(category)) {
                        return true;
                    }
                    i++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Builds a new list of listed packages that are installed at call time, keeping priority
     * order.
     */
    public ArrayList<String> getAppList() {
        MyLog.d(TAG, "getAppList");
        ArrayList<String> packages = new ArrayList();
        for (int i = 0; i < this.registeredApps.size(); i++) {
            String p = (String) this.registeredApps.get(i);
            if (AppInstallChecker.isInstalled(context, p)) {
                packages.add(p);
            }
        }
        return packages;
    }

    /**
     * Returns the internal map itself, so later registrations and removals show through to the
     * caller.
     */
    public HashMap<String, String> getAppListMap() {
        MyLog.d(TAG, "getAppListMap");
        return this.appDisplayNames;
    }

    /**
     * Answers from the currently chosen controller's isAvailable; false until a controller has
     * been chosen.
     */
    public boolean hasLiveApp(String packageName) {
        if (this.currentLive != null) {
            return this.currentLive.isAvailable();
        }
        return false;
    }

    /**
     * Passes a null category, so the Taiwan package list is not registered on this path.
     */
    public void initLiveFactory(Context context, String region) {
        initLiveFactory(context, region, null);
    }

    /**
     * Posts the rebuild to the main looper and returns at once. Inside the posted task the order
     * matters: initLiveFactory clears and rebuilds everything first, then the repository is
     * refreshed, then its default apps are appended. Registering the defaults first would have
     * them wiped by the clear. customerId is used as the region, and when it is null or empty
     * initLiveFactory falls back to the channel ID.
     */
    public void initTask() {
        try {
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    MyLog.d(LiveControllerBase.TAG, "init task");
                    LiveControllerBase.this.initLiveFactory(LiveControllerBase.this.context, LiveControllerBase.this.customerId);
                    LiveDataRepository.getInstance(LiveControllerBase.this.context).refresh();
                    LiveControllerBase.this.registerDefaultGeneralApps();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // On a separate thread, stores getVersion() under jar_live_version only when the saved
            // value differs; with nothing saved, the stored default 0 differs from 150, so 150 is
            // written.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        SharedPrefsCtl settings = new SharedPrefsCtl("com.sellator.aispeech.setting");
                        int version = LiveControllerBase.this.getVersion();
                        if (version != settings.load(LiveControllerBase.this.context, "jar_live_version", 0)) {
                            settings.save(LiveControllerBase.this.context, "jar_live_version", version);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void nextChannel() {
        if (this.currentLive != null) {
            this.currentLive.next();
        }
    }

    /**
     * Returns true on every path except when the chosen controller's own openByChannelName returns
     * false, so callers cannot tell from true alone whether a channel was opened.
     */
    public boolean openByChannelName(String category, String channelName) {
        MyLog.d(TAG, "openByChannelName:" + channelName);
        // An exit word sends the device home and ends the call, so no live app is opened again.
        if (channelName.contains("退出") || channelName.contains("结束") || channelName.contains("停止")) {
            BaseUtils.baseLaunchHome(context);
            return true;
        }
        // A category that is not registered but that AppInstallChecker can match is added as an auto
        // app. The call then returns true without opening anything through a controller.
        if (!TextUtils.isEmpty(category) && !checkCategory(category) && AppInstallChecker.openAppByChannel(context, category, channelName)) {
            registerAutoApp(category);
            return true;
        }
        // findLiveController tries category first and then falls back to the default or first
        // installed package; a null result leads to the spoken prompt below.
        this.currentLive = findLiveController(category, channelName);
        if (this.currentLive != null) {
            try {
                // Launching happens only when category is not a listed package, meaning it is
                // empty or unknown. A listed category goes straight to the controller without open
                // or waiting.
                if (!checkCategory(category)) {
                    if (this.currentLive.needsLaunch()) {
                        long delay;
                        this.currentLive.open();
                        // Worked cases: an empty category waits 500 ms after open; an unknown
                        // category whose controller reports a 300 ms launch delay waits 1000 ms; a
                        // 2500 ms delay is used as is. Thread.sleep blocks the calling thread for
                        // that time.
                        if (TextUtils.isEmpty(category)) {
                            Thread.sleep(500);
                        } else {
                            delay = this.currentLive.getLaunchDelay();
                            if (delay < 1000) {
                                delay = 1000;
                            }
                            Thread.sleep(delay);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this.currentLive.openByChannelName(category, channelName);
        } else if (BaseUtils.isZh(this.context)) {
            SystemUtils.sendAudioFileToSynthesizerService(this.context, "vf_no_live_tv_available_cn.mp3");
            return true;
        } else {
            SystemUtils.sendAudioFileToSynthesizerService(this.context, "vf_no_live_tv_available_en.mp3");
            return true;
        }
    }

    /**
     * Goes to the current controller only; nothing happens before a controller has been chosen.
     */
    public void openByChannelNumber(String channelNumber) {
        if (this.currentLive != null) {
            this.currentLive.openByNumber(channelNumber);
        }
    }

    /**
     * Reuses the current controller when one exists. Otherwise it tries the stored or suggested
     * default, then the first installed listed package. If that package has no controller,
     * currentLive stays null and nothing opens.
     */
    public void openLive() {
        if (this.currentLive == null) {
            String packageName = findDefaultLiveApp();
            if (TextUtils.isEmpty(packageName)) {
                packageName = findInstalledApp();
            }
            if (!TextUtils.isEmpty(packageName)) {
                this.currentLive = (ChannelController) this.liveControllers.get(packageName);
            }
        }
        if (this.currentLive != null) {
            this.currentLive.open();
        }
    }

    public void preChannel() {
        if (this.currentLive != null) {
            this.currentLive.previous();
        }
    }

    /**
     * Each new package is listed and gets an empty label even when no controller is made. An
     * installed package, or any package when the version flag is off, gets a general controller
     * carrying its LiveDataInfo and a label. An exception on one entry is swallowed so the
     * remaining entries are still processed.
     */
    public void registerGeneralLiveApps(ArrayList<LiveDataInfo> generalApps) {
        if (generalApps == null || generalApps.size() == 0) {
            MyLog.d(TAG, "no general live");
            return;
        }
        for (int i = 0; i < generalApps.size(); i++) {
            try {
                LiveDataInfo info = (LiveDataInfo) generalApps.get(i);
                String category = info.packageName;
                if (!TextUtils.isEmpty(category) && !this.registeredApps.contains(category)) {
                    this.registeredApps.add(category);
                    this.appDisplayNames.put(category, "");
                    if (!this.newVersionSupported || AppInstallChecker.isInstalled(this.context, category)) {
                        String appName = BaseUtils.getApplicationNameByPackageName(this.context, category);
                        // When the application label cannot be found, the package name itself
                        // becomes the label shown by getAppListMap.
                        if (TextUtils.isEmpty(appName)) {
                            appName = category;
                        }
                        GeneralChannelFactory factory = new GeneralChannelFactory();
                        ChannelController cl = factory.createController(this.context);
                        this.liveControllers.put(category, cl);
                        this.appDisplayNames.put(category, appName);
                        cl.setPackageName(category);
                        cl.setLiveData(info);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Public entry to registerApp with the scan flag false; duplicates are accepted and reported
     * as true.
     */
    public boolean registerNewApp(String packageName, String user_agent) {
        return registerApp(packageName, user_agent, false);
    }

    public void setCustomerID(String customerId) {
        this.customerId = customerId;
    }

    /**
     * Removes the package from the controller map, the priority list and the label map.
     * ArrayList.remove(Object) drops only the first match. An unknown package still returns true.
     * currentLive keeps whatever controller it already holds, and autoRegisteredApps is left to
     * unregisterAppAuto.
     */
    public boolean unregisterApp(String packageName) {
        MyLog.d(TAG, "unregister app:" + packageName);
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            this.liveControllers.remove(packageName);
            this.registeredApps.remove(packageName);
            this.appDisplayNames.remove(packageName);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Acts only on packages that came in through registerAutoApp, so fixed registrations survive
     * this call.
     */
    public void unregisterAppAuto(String packageName) {
        if (!TextUtils.isEmpty(packageName) && this.autoRegisteredApps.contains(packageName)) {
            this.autoRegisteredApps.remove(packageName);
            unregisterApp(packageName);
        }
    }

    /**
     * Refreshes every listed package that is installed now; an exception on one package is ignored
     * so the loop continues.
     */
    public void updateAllLiveData() {
        for (int i = 0; i < this.registeredApps.size(); i++) {
            try {
                String p = (String) this.registeredApps.get(i);
                if (!TextUtils.isEmpty(p) && AppInstallChecker.isInstalled(context, p)) {
                    updateLiveData(p);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Forces a data refresh on the package's controller. A package with no controller makes the
     * lookup yield null, and the resulting exception is caught and only logged.
     */
    public void updateLiveData(String packageName) {
        try {
            ((ChannelController) this.liveControllers.get(packageName)).refreshData(true);
        } catch (Exception e) {
            MyLog.d(TAG, "update live data exception," + packageName);
        }
    }

    /**
     * Replaces the whole suggestion list, keeping the order given. The clear runs before the copy,
     * so a null argument leaves the list empty after the logged exception.
     */
    public void updateSuggestedAppList(ArrayList<String> apps) {
        try {
            this.suggestedApps.clear();
            for (int i = 0; i < apps.size(); i++) {
                String app = apps.get(i);
                this.suggestedApps.add(app);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化ChannelFactory
     */
    public void initLiveFactory(Context context, String region, String category) {
        // Clears all five collections first, so each call rebuilds from scratch and drops earlier
        // registrations, including auto and general ones; currentLive is not reset. The order of
        // the steps below fixes the priority list: plain add appends, add(0, …) and isFront
        // inserts place a package ahead of everything added so far.
        MyLog.d(TAG, "initLiveFactory," + region);

        this.suggestedApps.clear();
        this.liveControllers.clear();
        this.registeredApps.clear();
        this.autoRegisteredApps.clear();
        this.appDisplayNames.clear();

        // The fallback channel ID is kept separately. The V-series checks below read
        // region_default, while the hisilicon and numeric region checks read region, so an
        // explicit region changes only the latter.
        String region_default = BaseUtils.getChannelID(this.context);
        if (TextUtils.isEmpty(region)) {
            region = region_default;
        }

        // Unlike the entries below, this package is listed only when the version code is at least
        // 14130 and it is installed; otherwise it is not registered at all.
        int versionCode = BaseUtils.getPackageVersionCode(this.context, this.context.getPackageName());
        if (versionCode >= 14130 && AppInstallChecker.isInstalled(context, "tv.huan.broadbandbox")) {
            ChannelController cl = new HuanChannelFactory().createController(context);
            this.liveControllers.put("tv.huan.broadbandbox", cl);
            this.registeredApps.add("tv.huan.broadbandbox");
            this.appDisplayNames.put("tv.huan.broadbandbox", "");
        }

        // Pattern used for most fixed packages: a controller only when installed or when the
        // version flag is off, but the package is always listed with an empty label.
        if (!this.newVersionSupported || AppInstallChecker.isInstalled(context, "com.cm.live")) {
            CmChannelFactory cmFactory = new CmChannelFactory();
            ChannelController cl = cmFactory.createController(context);
            cl.setPackageName("com.cm.live");
            this.liveControllers.put("com.cm.live", cl);
        }
        this.registeredApps.add("com.cm.live");
        this.appDisplayNames.put("com.cm.live", "");

        if (!this.newVersionSupported || AppInstallChecker.isInstalled(context, "com.jd.live")) {
            JdChannelFactory jdFactory = new JdChannelFactory();
            ChannelController cl = jdFactory.createController(context);
            cl.setPackageName("com.jd.live");
            this.liveControllers.put("com.jd.live", cl);
        }
        this.registeredApps.add("com.jd.live");
        this.appDisplayNames.put("com.jd.live", "");

        if (!this.newVersionSupported || AppInstallChecker.isInstalled(context, "com.live.zd")) {
            CmChannelFactory cmFactory = new CmChannelFactory();
            ChannelController cl = cmFactory.createController(context);
            cl.setPackageName("com.live.zd");
            this.liveControllers.put("com.live.zd", cl);
        }
        this.registeredApps.add("com.live.zd");
        this.appDisplayNames.put("com.live.zd", "");

        if (!this.newVersionSupported || AppInstallChecker.isInstalled(context, "com.vst.live")) {
            CmChannelFactory cmFactory = new CmChannelFactory();
            ChannelController cl = cmFactory.createController(context);
            cl.setPackageName("com.vst.live");
            this.liveControllers.put("com.vst.live", cl);
        }
        this.registeredApps.add("com.vst.live");
        this.appDisplayNames.put("com.vst.live", "");

        if (!this.newVersionSupported || AppInstallChecker.isInstalled(context, "com.system.miui.cool.iptv")) {
            // This controller is stored without setPackageName, unlike most others.
            ChannelControllerFactory controllerFactory = new ChannelControllerFactory();
            ChannelController cl = controllerFactory.createController(context);
            this.liveControllers.put("com.system.miui.cool.iptv", cl);
        }
        this.registeredApps.add("com.system.miui.cool.iptv");
        this.appDisplayNames.put("com.system.miui.cool.iptv", "");

        if (!this.newVersionSupported || AppInstallChecker.isInstalled(context, "com.jerry.live.dszb.dsj")) {
            JerryChannelFactory jerryFactory = new JerryChannelFactory();
            ChannelController cl = jerryFactory.createController(context);
            cl.setPackageName("com.jerry.live.dszb.dsj");
            this.liveControllers.put("com.jerry.live.dszb.dsj", cl);
        }
        this.registeredApps.add("com.jerry.live.dszb.dsj");
        this.appDisplayNames.put("com.jerry.live.dszb.dsj", "");

        if (!this.newVersionSupported || AppInstallChecker.isInstalled(context, "com.jerry.live.pro")) {
            JerryChannelFactory jerryFactory = new JerryChannelFactory();
            ChannelController cl = jerryFactory.createController(context);
            cl.setPackageName("com.jerry.live.pro");
            this.liveControllers.put("com.jerry.live.pro", cl);
        }
        this.registeredApps.add("com.jerry.live.pro");
        this.appDisplayNames.put("com.jerry.live.pro", "");

        if (!this.newVersionSupported || AppInstallChecker.isInstalled(context, "bukatv.com")) {
            BukaChannelFactory bukaFactory = new BukaChannelFactory();
            ChannelController cl = bukaFactory.createController(context);
            cl.setPackageName("bukatv.com");
            this.liveControllers.put("bukatv.com", cl);
        }
        this.registeredApps.add("bukatv.com");
        this.appDisplayNames.put("bukatv.com", "");

        if (!this.newVersionSupported || AppInstallChecker.isInstalled(context, "com.heibaitv.player")) {
            BukaChannelFactory bukaFactory = new BukaChannelFactory();
            ChannelController cl = bukaFactory.createController(context);
            cl.setPackageName("com.heibaitv.player");
            this.liveControllers.put("com.heibaitv.player", cl);
        }
        this.registeredApps.add("com.heibaitv.player");
        this.appDisplayNames.put("com.heibaitv.player", "");

        if (!this.newVersionSupported || AppInstallChecker.isInstalled(context, "com.dazzle.tv")) {
            BukaChannelFactory bukaFactory = new BukaChannelFactory();
            ChannelController cl = bukaFactory.createController(context);
            cl.setPackageName("com.dazzle.tv");
            this.liveControllers.put("com.dazzle.tv", cl);
        }
        this.registeredApps.add("com.dazzle.tv");
        this.appDisplayNames.put("com.dazzle.tv", "");

        // Each remote app is inserted at the front, so within a group the last call ends up first.
        // For V5 the list then starts com.yby.live.v6.star, com.android.v5.live.chaoneng,
        // com.android.v5.live.jupiter. The V6_V10 ID matches two groups, and its V10 group ends up
        // ahead of its V6 group.
        if (ChannelIds.CHANNEL_V5.equals(region_default)) {
            registerRemoteApp("com.android.v5.live.jupiter", true);
            registerRemoteApp("com.android.v5.live.chaoneng", true);
            registerRemoteApp("com.yby.live.v6.star", true);
        }
        if (ChannelIds.CHANNEL_V6.equals(region_default) || ChannelIds.CHANNEL_V6_V10.equals(region_default)) {
            registerRemoteApp("com.yby.live.v6.venus", true);
            registerRemoteApp("com.yby.live.v6.shark", true);
            registerRemoteApp("com.yby.live.v6.chaoneng", true);
        }
        if (ChannelIds.CHANNEL_V6_V10.equals(region_default) || ChannelIds.CHANNEL_V10.equals(region_default)) {
            registerRemoteApp("com.yby.v10.mercury.tv", true);
            registerRemoteApp("com.yby.v10.shark", true);
            registerRemoteApp("com.yby.v10.chaoneng", true);
        }
        if (ChannelIds.CHANNEL_V11.equals(region_default)) {
            registerRemoteApp("com.yby.v11.mercury.tv", true);
            registerRemoteApp("com.yby.v11.shark", true);
            registerRemoteApp("com.yby.v11.chaoneng", true);
        }
        // Inserted at index 0 after the V-series groups, so it precedes them. A controller is
        // created here without any install or version check.
        if (ChannelIds.CHANNEL_HISILICON.equals(region)) {
            HisiChannelFactory hisiFactory = new HisiChannelFactory();
            ChannelController cl = hisiFactory.createController(context);
            this.liveControllers.put("com.hisilicon.tvui", cl);
            this.registeredApps.add(0, "com.hisilicon.tvui");
            this.appDisplayNames.put("com.hisilicon.tvui", "");
        }

        if (!this.newVersionSupported || AppInstallChecker.isInstalled(context, "com.tv.qx")) {
            // The qx and qc controllers are stored without setPackageName.
            QxChannelFactory qxFactory = new QxChannelFactory();
            ChannelController cl = qxFactory.createController(context);
            this.liveControllers.put("com.tv.qx", cl);
        }
        this.registeredApps.add("com.tv.qx");
        this.appDisplayNames.put("com.tv.qx", "");

        if (!this.newVersionSupported || AppInstallChecker.isInstalled(context, "com.qclive.tv")) {
            QcChannelFactory hisiFactory = new QcChannelFactory();
            ChannelController cl = hisiFactory.createController(context);
            this.liveControllers.put("com.qclive.tv", cl);
        }
        this.registeredApps.add("com.qclive.tv");
        this.appDisplayNames.put("com.qclive.tv", "");

        if (!this.newVersionSupported || AppInstallChecker.isInstalled(context, "com.cloudmedia.videoplayer")) {
            CloudMediaChannelFactory cloudMediaChannelFactory = new CloudMediaChannelFactory();
            ChannelController cl = cloudMediaChannelFactory.createController(context);
            this.liveControllers.put("com.cloudmedia.videoplayer", cl);
        }
        this.appDisplayNames.put("com.cloudmedia.videoplayer", "");
        // For these two region codes the package moves to the front of the priority list; its
        // controller and label are handled the same either way.
        if (region.equals("080087") || region.equals("080081")) {
            this.registeredApps.add(0, "com.cloudmedia.videoplayer");
        } else {
            this.registeredApps.add("com.cloudmedia.videoplayer");
        }

        if (!this.newVersionSupported || AppInstallChecker.isInstalled(context, "com.system.tcl.gold.bird.tv")) {
            TclChannelFactory hisiFactory = new TclChannelFactory();
            ChannelController cl = hisiFactory.createController(context);
            this.liveControllers.put("com.system.tcl.gold.bird.tv", cl);
        }
        this.registeredApps.add("com.system.tcl.gold.bird.tv");
        this.appDisplayNames.put("com.system.tcl.gold.bird.tv", "");

        // The same package is registered at the front for one region and at the end for all
        // others.
        if (region.equals("080193")) {
            registerSimpleApp("com.kklive.sun", true);
        } else {
            this.registerAppAtEnd("com.kklive.sun");
        }

        // Registered only when installed, regardless of the version flag.
        if (AppInstallChecker.isInstalled(this.context, "com.panora.vision_system")) {
            PanoramaChannelFactory panoramaFactory = new PanoramaChannelFactory();
            ChannelController cl = panoramaFactory.createController(context);
            this.liveControllers.put("com.panora.vision_system", cl);
            this.registeredApps.add("com.panora.vision_system");
            this.appDisplayNames.put("com.panora.vision_system", "");
        }

        if (!this.newVersionSupported || AppInstallChecker.isInstalled(context, "com.qy.kktv")) {
            KktvChannelFactory kktvChannelFactory = new KktvChannelFactory();
            ChannelController cl = kktvChannelFactory.createController(context);
            this.liveControllers.put("com.qy.kktv", cl);
        }
        this.registeredApps.add("com.qy.kktv");
        this.appDisplayNames.put("com.qy.kktv", "");

        // Goes through registerApp with no user agent, so it gets a generic controller rather than
        // the auto one used by the packages that follow.
        registerNewApp("com.chenfengtv.tvbox", null);
        registerAppAtEnd("com.itv.live");
        registerAppAtEnd("com.audiovisual.live");
        registerAppAtEnd("com.premium.acme");

        registerAppAtEnd("com.yuansu.rjys.live");
        registerAppAtEnd("com.qy.file.brower.app");
        registerAppAtEnd("com.xiaojie.tv");
        registerAppAtEnd("com.kukantv");
        registerAppAtEnd("com.fengyun.live");

        // Runs after the fixed list, so packages found on the device rank behind every package
        // registered above.
        loadInstalledApps();

        if (!this.newVersionSupported || AppInstallChecker.isInstalled(context, "com.newtv.cboxtv")) {
            ChannelController cl = new CboxChannelFactory().createController(context);
            this.liveControllers.put("com.newtv.cboxtv", cl);
        }
        this.registeredApps.add("com.newtv.cboxtv");
        this.appDisplayNames.put("com.newtv.cboxtv", "");

        // Only a category equal to tw, ignoring case, adds the Taiwan packages. Each one is
        // appended through registerNewApp, which skips packages that are already listed.
        if (!TextUtils.isEmpty(category) && category.equalsIgnoreCase("tw")) {
            String[] packages = this.twChannelPackages.split(",");
            for (int i = 0; i < packages.length; i++) {
                registerNewApp(packages[i], null);
            }
        }
    }

    /**
     * Registers a package with an auto-type controller, at the front when isFront is true or at
     * the end otherwise. Already listed packages are left exactly where they are.
     */
    private void registerSimpleApp(String packageName, boolean isFront) {
        if (!this.registeredApps.contains(packageName)) {
            if (!this.newVersionSupported || AppInstallChecker.isInstalled(this.context, packageName)) {
                AutoChannelFactory hisiFactory = new AutoChannelFactory();
                ChannelController cl = hisiFactory.createController(this.context);
                cl.setPackageName(packageName);
                this.liveControllers.put(packageName, cl);
            }
            if (isFront) {
                this.registeredApps.add(0, packageName);
            } else {
                this.registeredApps.add(packageName);
            }
            this.appDisplayNames.put(packageName, "");
        }
    }

    /**
     * Same flow as registerSimpleApp but with a LiveControllerFactory controller. The log shows
     * only the second half of the name.
     */
    private void registerRemoteApp(String packageName, boolean isFront) {
        if (!this.registeredApps.contains(packageName)) {
            MyLog.d(TAG, "register app: **" + packageName.substring(packageName.length() / 2));
            if (!this.newVersionSupported || AppInstallChecker.isInstalled(this.context, packageName)) {
                LiveControllerFactory hisiFactory = new LiveControllerFactory();
                ChannelController cl = hisiFactory.createController(context);
                cl.setPackageName(packageName);
                this.liveControllers.put(packageName, cl);
            }
            if (isFront) {
                this.registeredApps.add(0, packageName);
            } else {
                this.registeredApps.add(packageName);
            }
            this.appDisplayNames.put(packageName, "");
        }
    }

    /**
     * Returns the first listed package that is installed now, following list order, or null when
     * none is installed or the list is empty.
     */
    private String findInstalledApp() {
        if (this.registeredApps == null || this.registeredApps.isEmpty()) {
            return null;
        }
        String packageName = null;
        for (int i = 0; i < this.registeredApps.size(); i++) {
            String p = (String) this.registeredApps.get(i);
            if (AppInstallChecker.isInstalled(context, p)) {
                packageName = p;
                break;
            }
        }
        MyLog.d(TAG, "got installed:" + packageName);
        return packageName;
    }

    /**
     * Constant minimum AI SDK version reported to callers.
     */
    public int getMinAISdk() {
        return 14055;
    }

    /**
     * Constant version that initTask stores under jar_live_version.
     */
    public int getVersion() {
        return 150;
    }

    private void registerAppAtEnd(String packageName) {
        registerSimpleApp(packageName, false);
    }

    /**
     * A category that names a package with a controller wins at once. Otherwise an empty name
     * returns null without any fallback. A non-empty name falls back to the default app, then the
     * first installed listed package. The result can still be null when that package has no
     * controller.
     */
    private ChannelController findLiveController(String category, String name) {
        ChannelController cl = null;
        try {
            if (!TextUtils.isEmpty(category)) {
                cl = (ChannelController) this.liveControllers.get(category);
            }
        } catch (Exception e) {
        }
        if (cl != null) {
            return cl;
        }
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        //find installed app
        String app_target = findDefaultLiveApp();
        if (TextUtils.isEmpty(app_target)) {
            app_target = findInstalledApp();
        }
        try {
            if (!TextUtils.isEmpty(app_target)) {
                cl = (ChannelController) this.liveControllers.get(app_target);
            }
        } catch (Exception e2) {
        }
        return cl;
    }

    /**
     * Scans the map for the first entry whose value has the 4 bit set; for example 6 (binary 110)
     * passes and 3 (binary 011) does not. HashMap iteration order is not defined, so when several
     * entries are marked, which one wins is not fixed. A matched key is passed on as the channel
     * name; with no match, or an empty map, the given name is used.
     */
    public boolean openByChannelName(String category, HashMap<String, Long> channel_list, String name) {
        if (channel_list == null || channel_list.isEmpty()) {
            return openByChannelName(category, name);
        }
        String default_app = "";
        Iterator keySetIterator = channel_list.entrySet().iterator();
        while (keySetIterator.hasNext()) {
            String key = (String) ((Map.Entry) keySetIterator.next()).getKey();
            // bit 4 marks the preferred app
            if ((((Long) channel_list.get(key)).longValue() & 4) > 0) {
                default_app = key;
                break;
            }
        }
        if (TextUtils.isEmpty(default_app)) {
            return openByChannelName(category, name);
        }
        return openByChannelName(category, default_app);
    }

    /**
     * Reads the stored default package, falling back to AppTypeInfo.DEFAULT_PACKAGE_LIVE. If that
     * is empty, the first installed suggested app is used. The final install check makes a stored
     * package that has since been removed give null, and the suggestions are not tried in that
     * case.
     */
    private String findDefaultLiveApp() {
        SharedPrefsCtl sharedPrefsCtl = new SharedPrefsCtl("com.sellator.aispeech.setting");
        String default_app = sharedPrefsCtl.load(this.context, "defaultPackageLive", AppTypeInfo.DEFAULT_PACKAGE_LIVE);
        if (TextUtils.isEmpty(default_app) && this.suggestedApps != null) {
            for (int i = 0; i < this.suggestedApps.size(); i++) {
                String app = (String) this.suggestedApps.get(i);
                if (AppInstallChecker.isInstalled(context, app)) {
                    default_app = app;
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(default_app)) {
            return null;
        }
        if (AppInstallChecker.isInstalled(context, default_app)) {
            return default_app;
        }
        return null;
    }

}
