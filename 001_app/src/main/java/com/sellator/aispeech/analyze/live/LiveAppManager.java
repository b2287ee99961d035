/*
 * Keeps a registry of live-TV apps, mapping each package name to a LiveChannel controller, and
 * uses it to open channels by spoken name. initializeWithChannel clears all state, then fills an
 * ordered package list, the controller map and a display-name map, choosing the controller type by
 * package and device channel ID; the other register methods add to the same state later.
 * openChannel resolves a controller through findController, stores it as currentController,
 * launches it if needed and asks it to open the channel. When the version gate is on, a package
 * can be listed without a controller, so lookups can yield null. getInstance must be called before
 * anything else and keeps the context from its first call.
 */
package com.sellator.aispeech.analyze.live;

import android.content.Context;
import android.text.TextUtils;

import device.ChannelIds;
import com.sellator.aispeech.analyze.live.utils.AppInstallChecker;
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

public class LiveAppManager {
    private static String TAG = "LiveControllerBase";
    /**
     * Created lazily by getInstance with no locking; later calls return this same object.
     */
    private static LiveAppManager instance = null;
    private Context context;
    /**
     * Last controller resolved by openChannel, which may be null; stopPlayback reuses it and
     * resolves one itself only when it is null.
     */
    private LiveChannel currentController;
    /**
     * Searched in order by findDefaultInstalledPackage, but only when no default package is saved.
     */
    private volatile ArrayList preferredPackages;
    /**
     * Keyed by package name, and holds an entry only for packages whose controller was actually
     * created, so a package in registeredPackages can be missing here.
     */
    private volatile HashMap controllersByPackage;
    /**
     * Ordered priority list. Index 0 is tried first by findFirstInstalledPackage, which is why
     * some registrations insert at the front.
     */
    private volatile ArrayList registeredPackages;
    /**
     * Packages added only after a direct open by package succeeded, so that removeTemporaryApp can
     * unregister these and no others.
     */
    private ArrayList temporaryPackages;
    /**
     * Display name per registered package, stored as an empty string when unknown; getAppNameMap
     * hands out this map itself.
     */
    private volatile HashMap appNames;
    /**
     * Written by setRegion.
     */
    private String region = null;

    // 地区为tw时注册的直播应用
    private String twPackageList = "com.conch.globallive,com.ubdata.ublive,com.ubdata.hdtv,com.ubdata.ubtv2,com.pv.js.tw,com.tv.pvtw,com.dreamtv.tw,com.dream.hqtv,com.app.feddms,com.twgood.android,tw.com.ftv.android,com.pikolive,com.faintv.iptv.app,live.free.tv_tw,com.js.litv.home,ott.elta.tv,tv.camerabay,com.espn.scoer_center,com.accuvally.ttv,com.tvbs.news,com.ptsplus.app,tw.com.ctitv.ctitvnews,com.olis.pts,net.i_Favorites.Tvnews,com.ebc.news,pintech.sjtv,com.ctappstudio.tvnews,com.sharjie.livetvdemo";

    // 版本号不低于14306时只为已安装的应用创建控制器
    private boolean permissionCheckEnabled = false;

    /**
     * Stores the context as given and works out the version gate once, so a later version change
     * is not seen by this instance.
     */
    private LiveAppManager(Context context) {
        this.context = context;
        this.currentController = null;
        this.preferredPackages = new ArrayList();
        this.controllersByPackage = new HashMap();
        this.registeredPackages = new ArrayList();
        this.temporaryPackages = new ArrayList();
        this.appNames = new HashMap();
        // Reads the version code of this app's own package, not of any live-TV app.
        if (BaseUtils.getPackageVersionCode(this.context, this.context.getPackageName()) >= 14306) {
            this.permissionCheckEnabled = true;
        }
    }

    /**
     * Returns the saved default package, or, when none is saved, the first installed entry of
     * preferredPackages; it returns null unless the chosen package is installed. For example, a
     * saved default that has been uninstalled gives null, because preferredPackages is consulted
     * only when the saved value is empty.
     */
    private String findDefaultInstalledPackage() {
        String pkgName = new SharedPrefsCtl("com.sellator.aispeech.setting")
                .load(this.context, "defaultPackageLive", AppTypeInfo.DEFAULT_PACKAGE_LIVE);
        if (TextUtils.isEmpty(pkgName) && this.preferredPackages != null) {
            for (int i = 0; i < this.preferredPackages.size(); i++) {
                String tmpPkgName = (String) this.preferredPackages.get(i);
                if (AppInstallChecker.isInstalled(this.context, tmpPkgName)) {
                    pkgName = tmpPkgName;
                    break;
                }
            }
        }

        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }

        // The saved value is also checked here, because it skips the install check in the loop
        // above.
        if (!AppInstallChecker.isInstalled(this.context, pkgName)) {
            return null;
        }
        return pkgName;
    }

    /**
     * Scans registeredPackages from index 0 and returns the first installed package, or null when
     * the list is empty or nothing in it is installed.
     */
    private String findFirstInstalledPackage() {
        String pkgName = null;
        if (this.registeredPackages != null && !this.registeredPackages.isEmpty()) {
            int i = 0;
            while (i < this.registeredPackages.size()) {
                String tmpPkgName = (String) this.registeredPackages.get(i);
                if (AppInstallChecker.isInstalled(this.context, tmpPkgName)) {
                    pkgName = tmpPkgName;
                    break;
                }
                i++;
            }
            // Logged even when nothing was found, in which case it shows null.
            MyLog.d(TAG, "got installed:" + pkgName);
        }
        return pkgName;
    }

    /**
     * The context passed on later calls is ignored once the instance exists.
     */
    public static LiveAppManager getInstance(Context context) {
        if (instance == null) {
            instance = new LiveAppManager(context);
        }
        return instance;
    }

    /**
     * Tries a direct map lookup by packageName first. A non-empty liveName lets it fall back to
     * the default package and then to the first installed registered package; for example, an
     * unknown package with liveName "news" resolves through that chain. The fallback can still
     * give null when the chosen package has no controller.
     */
    private LiveChannel findController(String packageName, String liveName) {
        LiveChannel controller;
        try {
            if (TextUtils.isEmpty(packageName)) {
                controller = null;
            } else {
                controller = (LiveChannel) this.controllersByPackage.get(packageName);
            }
        } catch (Exception e) {
            controller = null;
        }

        if (controller != null) {
            return controller;
        }

        // With an empty liveName there is no fallback, so an unknown package yields null.
        if (TextUtils.isEmpty(liveName)) {
            return null;
        }

        String pkgName = findDefaultInstalledPackage();
        if (TextUtils.isEmpty(pkgName)) {
            pkgName = findFirstInstalledPackage();
        }
        try {
            if (TextUtils.isEmpty(pkgName)) {
                // controller is null at this point, so this returns null.
                return controller;
            }
            return (LiveChannel) this.controllersByPackage.get(pkgName);
        } catch (Exception e) {
            return controller;
        }
    }

    /**
     * Asks AppInstallChecker for installed apps with the argument 1 and appends each one with a
     * default controller; already listed packages are skipped. An exception stops the loop but
     * keeps whatever was registered before it.
     */
    private void registerInstalledApps() {
        try {
            List packages = AppInstallChecker.getInstalledApps(this.context, 1);
            if (packages == null || packages.isEmpty()) {
                MyLog.d(TAG, "no app :" + 1);
                return;
            }
            for (int i = 0; i < packages.size(); i++) {
                registerPackage((String) packages.get(i));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Adds a package with a StandardLiveController unless it is already listed. With isFront set
     * it inserts at index 0, so calling it for a, b and c in that order leaves c, b, a at the head
     * of the list.
     */
    private void registerStandardApp(String pkgName, boolean isFront) {
        if (!this.registeredPackages.contains(pkgName)) {
            // Logs only the second half of the name: "com.abc.tv" has length 10, so substring(5)
            // logs "bc.tv".
            MyLog.d(TAG, "register app: **" + pkgName.substring(pkgName.length() / 2));
            if (!this.permissionCheckEnabled || AppInstallChecker.isInstalled(this.context, pkgName)) {
                LiveChannel controller = new StandardLiveController().createLiveChannel(this.context);
                controller.setPackageName(pkgName);
                this.controllersByPackage.put(pkgName, controller);
            }
            if (isFront) {
                this.registeredPackages.add(0, pkgName);
            } else {
                this.registeredPackages.add(pkgName);
            }
            // Standard apps get an empty display name here, whatever their controller may know.
            this.appNames.put(pkgName, "");
        }
    }

    /**
     * Registers a package with a ManualLiveController that also carries appName. It returns true
     * both when the package is added and when it is already listed, and in the latter case the
     * stored name is left as it was; it returns false only for an empty name.
     */
    private boolean registerNewApp(String packageName, String appName, boolean isFront) {
        // Logs only the last third of the name: a 12-character name logs substring(8), its last
        // four characters.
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
        if (!this.permissionCheckEnabled || AppInstallChecker.isInstalled(this.context, packageName)) {
            LiveChannel controller = new ManualLiveController().createLiveChannel(this.context);
            this.controllersByPackage.put(packageName, controller);
            controller.setPackageName(packageName);
            controller.setAppName(appName);
        }
        this.registeredPackages.add(packageName);
        // A null or empty appName is stored as an empty string, so the map holds no null names.
        this.appNames.put(packageName, TextUtils.isEmpty(appName) ? "" : appName);
        return true;
    }

    private void registerPackage(String packageName) {
        registerPackageWithOrder(packageName, false);
    }

    /**
     * Adds a package with a DefaultLiveController at the end, or at index 0 when isFront is set.
     * The contains check makes repeat calls do nothing, so an earlier registration of another kind
     * is never replaced.
     */
    private void registerPackageWithOrder(String packageName, boolean isFront) {
        if (!this.registeredPackages.contains(packageName)) {
            if (!this.permissionCheckEnabled || AppInstallChecker.isInstalled(this.context, packageName)) {
                LiveChannel controller = new DefaultLiveController().createLiveChannel(this.context);
                controller.setPackageName(packageName);
                this.controllersByPackage.put(packageName, controller);
            }
            if (isFront) {
                this.registeredPackages.add(0, packageName);
            } else {
                this.registeredPackages.add(packageName);
            }
            this.appNames.put(packageName, "");
        }
    }

    /**
     * Records the package as temporary before registering it, and only when it is in neither list,
     * so a package that is already registered is never marked temporary and cannot be removed by
     * removeTemporaryApp.
     */
    private void registerTemporaryApp(String packageName) {
        if (!TextUtils.isEmpty(packageName) && !this.temporaryPackages.contains(packageName) && !this.registeredPackages.contains(packageName)) {
            this.temporaryPackages.add(packageName);
            registerPackageWithOrder(packageName, false);
        }
    }

    /**
     * Does a linear scan with equals, skipping empty entries. Any exception during the scan is
     * reported as not registered.
     */
    public boolean isRegistered(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        if (this.registeredPackages == null) {
            return false;
        }
        try {
            for (int i = 0; i < this.registeredPackages.size(); i++) {
                String name = (String) this.registeredPackages.get(i);
                if (!TextUtils.isEmpty(name) && name.equals(pkgName)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds a new list of the registered packages that are installed at the time of the call,
     * kept in priority order; the install state is checked afresh on each call.
     */
    public ArrayList getInstalledAppList() {
        MyLog.d(TAG, "getAppList");
        ArrayList list = new ArrayList();
        for (int i = 0; i < this.registeredPackages.size(); i++) {
            String pkg = (String) this.registeredPackages.get(i);
            if (AppInstallChecker.isInstalled(this.context, pkg)) {
                list.add(pkg);
            }
        }
        return list;
    }

    /**
     * Returns the internal map itself, so changes made by a caller alter the registry.
     */
    public HashMap getAppNameMap() {
        MyLog.d(TAG, "getAppListMap");
        return this.appNames;
    }

    /**
     * Passes a null region, so the region-specific list in initializeWithChannel is never
     * registered through this path.
     */
    public void initialize(Context context, String channel) {
        initializeWithChannel(context, channel, null);
    }

    /**
     * Rebuilds the whole registry, and the order of the steps below fixes the fallback priority in
     * registeredPackages. context1 is used to create controllers and for most install checks,
     * while this.context supplies the version code and channel ID.
     */
    public void initializeWithChannel(Context context1, String channel, String region) {
        MyLog.d(TAG, "initLiveFactory," + channel);
        // All earlier registrations, including temporary and live-data ones, are dropped here;
        // currentController is not cleared and can still point at a controller from before.
        this.preferredPackages.clear();
        this.controllersByPackage.clear();
        this.registeredPackages.clear();
        this.temporaryPackages.clear();
        this.appNames.clear();

        // The device channel ID drives the V-series checks below, while channel, which falls back
        // to it when empty, drives the other channel checks.
        String ktvCode = BaseUtils.getChannelID(this.context);

        if (TextUtils.isEmpty(channel)) {
            channel = ktvCode;
        }

        // Unlike most entries, this package is listed only when it is installed and the app's
        // version code is at least 14130, whatever the gate says.
        if (BaseUtils.getPackageVersionCode(this.context, this.context.getPackageName()) >= 14130 && AppInstallChecker.isInstalled(context1, "tv.huan.broadbandbox")) {
            LiveChannel controller = new HuanLiveController().createLiveChannel(context1);
            this.controllersByPackage.put("tv.huan.broadbandbox", controller);
            this.registeredPackages.add("tv.huan.broadbandbox");
            this.appNames.put("tv.huan.broadbandbox", "");
        }

        // From here most entries share one pattern: a controller is created when the gate is off
        // or the app is installed, but the package is listed and named either way.
        if (!this.permissionCheckEnabled || AppInstallChecker.isInstalled(context1, "com.cm.live")) {
            LiveChannel controller = new CmLiveController().createLiveChannel(context1);
            controller.setPackageName("com.cm.live");
            this.controllersByPackage.put("com.cm.live", controller);
        }

        this.registeredPackages.add("com.cm.live");
        this.appNames.put("com.cm.live", "");
        if (!this.permissionCheckEnabled || AppInstallChecker.isInstalled(context1, "com.jd.live")) {
            LiveChannel controller = new JdLiveController().createLiveChannel(context1);
            controller.setPackageName("com.jd.live");
            this.controllersByPackage.put("com.jd.live", controller);
        }
        this.registeredPackages.add("com.jd.live");
        this.appNames.put("com.jd.live", "");
        if (!this.permissionCheckEnabled || AppInstallChecker.isInstalled(context1, "com.live.zd")) {
            LiveChannel controller = new CmLiveController().createLiveChannel(context1);
            controller.setPackageName("com.live.zd");
            this.controllersByPackage.put("com.live.zd", controller);
        }
        this.registeredPackages.add("com.live.zd");
        this.appNames.put("com.live.zd", "");

        if (!this.permissionCheckEnabled || AppInstallChecker.isInstalled(context1, "com.vst.live")) {
            LiveChannel controller = new CmLiveController().createLiveChannel(context1);
            controller.setPackageName("com.vst.live");
            this.controllersByPackage.put("com.vst.live", controller);
        }
        this.registeredPackages.add("com.vst.live");
        this.appNames.put("com.vst.live", "");
        if (!this.permissionCheckEnabled || AppInstallChecker.isInstalled(context1, "com.system.miui.cool.iptv")) {
            LiveChannel miuiController = new MiuiIptvLiveFactory().createLiveChannel(context1);
            this.controllersByPackage.put("com.system.miui.cool.iptv", miuiController);
        }
        this.registeredPackages.add("com.system.miui.cool.iptv");
        this.appNames.put("com.system.miui.cool.iptv", "");
        if (!this.permissionCheckEnabled || AppInstallChecker.isInstalled(context1, "com.jerry.live.dszb.dsj")) {
            LiveChannel controller = new JerryLiveController().createLiveChannel(context1);
            controller.setPackageName("com.jerry.live.dszb.dsj");
            this.controllersByPackage.put("com.jerry.live.dszb.dsj", controller);
        }
        this.registeredPackages.add("com.jerry.live.dszb.dsj");
        this.appNames.put("com.jerry.live.dszb.dsj", "");
        if (!this.permissionCheckEnabled || AppInstallChecker.isInstalled(context1, "com.jerry.live.pro")) {
            LiveChannel controller = new JerryLiveController().createLiveChannel(context1);
            controller.setPackageName("com.jerry.live.pro");
            this.controllersByPackage.put("com.jerry.live.pro", controller);
        }
        this.registeredPackages.add("com.jerry.live.pro");
        this.appNames.put("com.jerry.live.pro", "");
        if (!this.permissionCheckEnabled || AppInstallChecker.isInstalled(context1, "bukatv.com")) {
            LiveChannel controller = new BukaLiveController().createLiveChannel(context1);
            controller.setPackageName("bukatv.com");
            this.controllersByPackage.put("bukatv.com", controller);
        }
        this.registeredPackages.add("bukatv.com");
        this.appNames.put("bukatv.com", "");
        if (!this.permissionCheckEnabled || AppInstallChecker.isInstalled(context1, "com.heibaitv.player")) {
            LiveChannel controller = new BukaLiveController().createLiveChannel(context1);
            controller.setPackageName("com.heibaitv.player");
            this.controllersByPackage.put("com.heibaitv.player", controller);
        }
        this.registeredPackages.add("com.heibaitv.player");
        this.appNames.put("com.heibaitv.player", "");
        if (!this.permissionCheckEnabled || AppInstallChecker.isInstalled(context1, "com.dazzle.tv")) {
            LiveChannel controller = new BukaLiveController().createLiveChannel(context1);
            controller.setPackageName("com.dazzle.tv");
            this.controllersByPackage.put("com.dazzle.tv", controller);
        }
        this.registeredPackages.add("com.dazzle.tv");
        this.appNames.put("com.dazzle.tv", "");
        // These registrations insert at the front, so within each group the last package ends up
        // at index 0, ahead of everything registered so far.
        if (ChannelIds.CHANNEL_V5.equals(ktvCode)) {
            registerStandardApp("com.android.v5.live.jupiter", true);
            registerStandardApp("com.android.v5.live.chaoneng", true);
            registerStandardApp("com.yby.live.v6.star", true);
        }
        if (ChannelIds.CHANNEL_V6.equals(ktvCode) || ChannelIds.CHANNEL_V6_V10.equals(ktvCode)) {
            registerStandardApp("com.yby.live.v6.venus", true);
            registerStandardApp("com.yby.live.v6.shark", true);
            registerStandardApp("com.yby.live.v6.chaoneng", true);
        }
        if (ChannelIds.CHANNEL_V6_V10.equals(ktvCode) || ChannelIds.CHANNEL_V10.equals(ktvCode)) {
            registerStandardApp("com.yby.v10.mercury.tv", true);
            registerStandardApp("com.yby.v10.shark", true);
            registerStandardApp("com.yby.v10.chaoneng", true);
        }
        if (ChannelIds.CHANNEL_V11.equals(ktvCode)) {
            registerStandardApp("com.yby.v11.mercury.tv", true);
            registerStandardApp("com.yby.v11.shark", true);
            registerStandardApp("com.yby.v11.chaoneng", true);
        }
        // Inserted at index 0 with no install check, after the V-series groups, so it comes before
        // them in the list.
        if (ChannelIds.CHANNEL_HISILICON.equals(channel)) {
            LiveChannel controller = new LingxiLiveFactory().createLiveChannel(context1);
            this.controllersByPackage.put("com.hisilicon.tvui", controller);
            this.registeredPackages.add(0, "com.hisilicon.tvui");
            this.appNames.put("com.hisilicon.tvui", "");
        }
        if (!this.permissionCheckEnabled || AppInstallChecker.isInstalled(context1, "com.tv.qx")) {
            LiveChannel controller = new QxLiveController().createLiveChannel(context1);
            this.controllersByPackage.put("com.tv.qx", controller);
        }
        this.registeredPackages.add("com.tv.qx");
        this.appNames.put("com.tv.qx", "");
        if (!this.permissionCheckEnabled || AppInstallChecker.isInstalled(context1, "com.qclive.tv")) {
            LiveChannel controller = new QcLiveController().createLiveChannel(context1);
            this.controllersByPackage.put("com.qclive.tv", controller);
        }
        this.registeredPackages.add("com.qclive.tv");
        this.appNames.put("com.qclive.tv", "");
        if (!this.permissionCheckEnabled || AppInstallChecker.isInstalled(context1, "com.cloudmedia.videoplayer")) {
            LiveChannel controller = new CloudMediaLiveController().createLiveChannel(context1);
            this.controllersByPackage.put("com.cloudmedia.videoplayer", controller);
        }
        // For these two channel values the package goes to index 0, ahead of every earlier entry;
        // for any other channel it is appended.
        boolean insertFront = channel.equals("080087") || channel.equals("080081");
        this.appNames.put("com.cloudmedia.videoplayer", "");
        if (insertFront) {
            this.registeredPackages.add(0, "com.cloudmedia.videoplayer");
        } else {
            this.registeredPackages.add("com.cloudmedia.videoplayer");
        }
        if (!this.permissionCheckEnabled || AppInstallChecker.isInstalled(context1, "com.system.tcl.gold.bird.tv")) {
            LiveChannel controller = new TclLiveController().createLiveChannel(context1);
            this.controllersByPackage.put("com.system.tcl.gold.bird.tv", controller);
        }
        this.registeredPackages.add("com.system.tcl.gold.bird.tv");
        this.appNames.put("com.system.tcl.gold.bird.tv", "");
        // For this channel value the package is placed at the front; otherwise it is appended with
        // a default controller.
        if (channel.equals("080193")) {
            registerPackageWithOrder("com.kklive.sun", true);
        } else {
            registerPackage("com.kklive.sun");
        }

        // Checked with this.context and listed only when installed, with no version gate.
        if (AppInstallChecker.isInstalled(this.context, "com.panora.vision_system")) {
            LiveChannel controller = new PanoraLiveController().createLiveChannel(context1);
            this.controllersByPackage.put("com.panora.vision_system", controller);
            this.registeredPackages.add("com.panora.vision_system");
            this.appNames.put("com.panora.vision_system", "");
        }

        if (!this.permissionCheckEnabled || AppInstallChecker.isInstalled(context1, "com.qy.kktv")) {
            LiveChannel controller = new KktvLiveController().createLiveChannel(context1);
            this.controllersByPackage.put("com.qy.kktv", controller);
        }

        this.registeredPackages.add("com.qy.kktv");
        this.appNames.put("com.qy.kktv", "");

        // Goes through registerApp, so this package gets a ManualLiveController and an empty
        // display name.
        registerApp("com.chenfengtv.tvbox", null);
        registerPackage("com.itv.live");
        registerPackage("com.audiovisual.live");
        registerPackage("com.premium.acme");
        registerPackage("com.yuansu.rjys.live");
        registerPackage("com.qy.file.brower.app");
        registerPackage("com.xiaojie.tv");
        registerPackage("com.kukantv");
        registerPackage("com.fengyun.live");

        // Installed apps reported by the checker are appended after the fixed list, so they rank
        // below it; packages already listed are skipped.
        registerInstalledApps();
        if (!this.permissionCheckEnabled || AppInstallChecker.isInstalled(context1, "com.newtv.cboxtv")) {
            LiveChannel controller = new NewtvLiveController().createLiveChannel(context1);
            this.controllersByPackage.put("com.newtv.cboxtv", controller);
        }
        this.registeredPackages.add("com.newtv.cboxtv");
        this.appNames.put("com.newtv.cboxtv", "");

        // Here region is the method parameter, which shadows the field. The extra list is
        // therefore registered only when a caller passes a region that matches tw, ignoring case.
        if (!TextUtils.isEmpty(region) && region.equalsIgnoreCase("tw")) {
            // Each listed package goes through registerApp, so packages already registered keep
            // their existing controller.
            String twPackages[] = twPackageList.split(",");
            for (String twPackage : twPackages) {
                registerApp(twPackage, null);
            }
        }
    }

    /**
     * Returns true on every path except the last, where the result comes from the controller's
     * openByChannelName; when no controller is found the voice prompt still counts as handled.
     */
    public boolean openChannel(String pkg, String channel) {
        MyLog.d(TAG, "openByChannelName:" + channel);
        // Channel text that contains any of these three words sends the device home, and nothing
        // more is opened.
        if (channel.contains("\u9000\u51fa") || channel.contains("\u7ed3\u675f") || channel.contains("\u505c\u6b62")) {
            BaseUtils.baseLaunchHome(this.context);
            return true;
        }
        // A non-empty, unregistered package is first opened directly. On success it is registered
        // as temporary, so the next call for it takes the registry path instead.
        if (!TextUtils.isEmpty(pkg) && !isRegistered(pkg) && AppInstallChecker.openAppByChannel(this.context, pkg, channel)) {
            registerTemporaryApp(pkg);
            return true;
        }

        // The channel text is passed as liveName, so any non-empty channel lets findController
        // fall back to the default or first installed app.
        LiveChannel controller = findController(pkg, channel);
        this.currentController = controller;
        if (controller == null) {
            // The prompt language follows BaseUtils.isZh; the audio file is handed to the
            // synthesizer service and the call reports true.
            if (BaseUtils.isZh(this.context)) {
                SystemUtils.sendAudioFileToSynthesizerService(this.context, "vf_no_live_tv_available_cn.mp3");
            } else {
                SystemUtils.sendAudioFileToSynthesizerService(this.context, "vf_no_live_tv_available_en.mp3");
            }
            return true;
        }

        // A controller that needs launching is opened first only when pkg is not registered, and that includes an
        // empty pkg. A non-empty pkg reaches here only if the direct open above failed.
        if (!isRegistered(pkg)) {
            try {
                if (controller.needsLaunch()) {
                    controller.open();
                    if (TextUtils.isEmpty(pkg)) {
                        // With no package, a fixed 500 ms wait follows the launch.
                        Thread.sleep(500);
                    } else {
                        // The wait is at least 1000 ms. A launch delay of 300 waits 1000, and 2500
                        // waits 2500. It sleeps on the calling thread.
                        long delay = controller.getLaunchDelay();
                        Thread.sleep(delay < 1000 ? 1000 : delay);
                    }
                }
            } catch (Exception e) {
                // A failed launch or wait is swallowed and the open is still attempted.
                e.printStackTrace();
            }
        }
        // pkg is passed through as given and may be empty.
        return controller.openByChannelName(pkg, channel);
    }

    /**
     * Expects each map value to be a Long flag set keyed by channel name. The first entry met
     * whose value has bit 4 set is opened instead of speakText: a value of 6 gives 6 & 4 = 4 and
     * is picked, while 3 gives 0 and is skipped. Which entry is met first depends on HashMap
     * iteration order.
     */
    public boolean openChannelFromMap(String pkg, HashMap map, String speakText) {
        if (map == null || map.isEmpty()) {
            return openChannel(pkg, speakText);
        }
        String unsupportChannel = "";

        Iterator it = map.entrySet().iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            String key = (String) ((Map.Entry) it.next()).getKey();
            // A value that is not a Long throws a ClassCastException here, and nothing in this
            // method catches it.
            if ((((Long) map.get(key)).longValue() & 4) > 0) {
                unsupportChannel = key;
                break;
            }
        }

        if (!TextUtils.isEmpty(unsupportChannel)) {
            return openChannel(pkg, unsupportChannel);
        }
        // When no flagged entry exists, the spoken text is used as the channel.
        return openChannel(pkg, speakText);
    }

    /**
     * Calls open on currentController, and does nothing when no controller can be found.
     */
    public void stopPlayback() {
        // If nothing has been opened yet, the same default-then-first-installed lookup as
        // findController picks what to open.
        if (this.currentController == null) {
            String pkgName = findDefaultInstalledPackage();
            if (TextUtils.isEmpty(pkgName)) {
                pkgName = findFirstInstalledPackage();
            }
            if (!TextUtils.isEmpty(pkgName)) {
                // The map gives null for a package without a controller, and currentController
                // then stays null.
                this.currentController = (LiveChannel) this.controllersByPackage.get(pkgName);
            }
        }
        if (this.currentController != null) {
            this.currentController.open();
        }
    }

    /**
     * Appends each unregistered package from a list of LiveDataInfo items. The name starts as an
     * empty string and, once a controller is created, becomes the application label, or the
     * package name when there is no label. An exception skips only the item that caused it.
     */
    public void registerLiveDataList(ArrayList liveList) {
        if (liveList == null || liveList.size() == 0) {
            MyLog.d(TAG, "no general live");
            return;
        }
        for (int i = 0; i < liveList.size(); i++) {
            try {
                LiveDataInfo liveDataInfo = (LiveDataInfo) liveList.get(i);
                String pkgName = liveDataInfo.packageName;
                if (!TextUtils.isEmpty(pkgName) && !this.registeredPackages.contains(pkgName)) {
                    this.registeredPackages.add(pkgName);
                    this.appNames.put(pkgName, "");
                    if (!this.permissionCheckEnabled || AppInstallChecker.isInstalled(this.context, pkgName)) {
                        String appName = BaseUtils.getApplicationNameByPackageName(this.context, pkgName);
                        if (TextUtils.isEmpty(appName)) {
                            appName = pkgName;
                        }
                        LiveChannel controller = new GeneralLiveController().createLiveChannel(this.context);
                        this.controllersByPackage.put(pkgName, controller);
                        this.appNames.put(pkgName, appName);
                        controller.setPackageName(pkgName);
                        // The GeneralLiveController keeps the whole LiveDataInfo, not just the
                        // package name.
                        controller.setLiveDataInfo(liveDataInfo);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns true also when the package was already registered; it returns false only for an
     * empty name.
     */
    public boolean registerApp(String pkgName, String appName) {
        return registerNewApp(pkgName, appName, false);
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Removes the package from the map, list and name map, and returns true even if it was not
     * registered. It does not touch temporaryPackages or currentController.
     */
    public boolean unregisterApp(String pkgName) {
        MyLog.d(TAG, "unregister app:" + pkgName);
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            this.controllersByPackage.remove(pkgName);
            this.registeredPackages.remove(pkgName);
            this.appNames.remove(pkgName);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Acts only on packages that registerTemporaryApp marked, so fixed registrations cannot be
     * removed through this method.
     */
    public void removeTemporaryApp(String pkgName) {
        if (!TextUtils.isEmpty(pkgName) && this.temporaryPackages.contains(pkgName)) {
            this.temporaryPackages.remove(pkgName);
            unregisterApp(pkgName);
        }
    }

    /**
     * Refreshes each registered package that is currently installed. Each package has its own try
     * block, so one failure does not stop the rest.
     */
    public void updateAllLiveData() {
        for (int i = 0; i < this.registeredPackages.size(); i++) {
            try {
                String packageName = (String) this.registeredPackages.get(i);
                if (!TextUtils.isEmpty(packageName) && AppInstallChecker.isInstalled(this.context, packageName)) {
                    updateLiveData(packageName);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Calls updateData(true) on the package's controller. A package with no controller makes the
     * lookup return null, and the resulting exception is caught and only logged.
     */
    public void updateLiveData(String pkgName) {
        try {
            ((LiveChannel) this.controllersByPackage.get(pkgName)).updateData(true);
        } catch (Exception e) {
            MyLog.d(TAG, "update live data exception," + pkgName);
        }
    }
}
