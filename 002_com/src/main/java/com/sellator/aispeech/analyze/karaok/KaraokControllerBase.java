/*
 * Keeps one shared registry of karaoke apps keyed by package name: an ordered package list, a map
 * of display names and a map of handlers that drive each app. initKaraokFactory rebuilds all
 * three, either directly or through initTask on the main thread. A handler is created only when
 * the host version is below the cutoff or the app is installed. openByRawName and openKaraok
 * choose a handler and store it as currentHandler. The song, singer, home and skip calls forward
 * to that handler, and do nothing or return false while it is null.
 */
package com.sellator.aispeech.analyze.karaok;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.ktv.AichangFactory;
import com.android.ktv.BoosooFactory;
import com.android.ktv.BooslinkFactory;
import com.android.ktv.ChangbaFactory;
import com.android.ktv.ChangxiangFactory;
import com.android.ktv.DangbeiFactory;
import com.android.ktv.DesktopLauncherFactory;
import com.android.ktv.GenericKtvFactory;
import com.android.ktv.HaiyinHuashengFactory;
import com.android.ktv.ImiKtvFactory;
import com.android.ktv.JmakeFactory;
import com.android.ktv.KtvAppHandler;
import com.sellator.aispeech.analyze.live.utils.AppInstallChecker;
import com.android.ktv.ShinektvFactory;
import com.android.ktv.SingtagFactory;
import com.android.ktv.TencentKtvFactory;
import com.android.ktv.YcTvFactory;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.superuser.AppTypeInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;
import com.sellator.aispeech.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class KaraokControllerBase {
    private static String TAG = "KtvControllerBase";
    /**
     * Maps a package name to its handler. A package can be listed in appList without an entry
     * here, so lookups by package may return null.
     */
    private HashMap handlerMap;
    private boolean priority;
    /**
     * Package names from updateSuggestedAppList that getDefaultPackage tries in order when no
     * default package is stored. initKaraokFactory replaces this with an empty list.
     */
    private volatile ArrayList suggestedAppList;
    /**
     * Package names in fallback order. findInstalledPackage returns the first installed one, so
     * inserting at index 0 gives a package priority.
     */
    private ArrayList appList;
    private Context context;
    private KtvAppHandler currentHandler;
    /**
     * Display name per listed package. An empty string marks a package with no name, and
     * getAppList uses this to decide whether to show it while uninstalled.
     */
    private HashMap appNameMap;
    private boolean isVersionSupported = false; //AI验证版本是否支持
    /**
     * 客户ID：80XXXX
     */
    private String customerId = null;

    /**
     * Comma-separated packages registered through registerNewApp at the end of initKaraokFactory
     * when the country code is "tw".
     */
    private String twDefaultApps = "com.apple.android.music,com.sony.songpal"; //default apps for tiawan

    private static KaraokControllerBase sInstance;

    /**
     * Only getInstance calls this. The collections start empty until initKaraokFactory fills them,
     * so calls made before that find no handler.
     */
    private KaraokControllerBase(Context context) {
        this.context = context;
        this.currentHandler = null;
        this.priority = false;
        this.suggestedAppList = new ArrayList<String>();
        this.handlerMap = new HashMap<String, KtvAppHandler>();
        this.appList = new ArrayList<String>();
        this.appNameMap = new HashMap<String, String>();

        // The cutoff is computed once. When the host's version code is 14306 or more, the init and
        // register paths create handlers only for installed packages. Below that, they create
        // handlers for every package.
        int currentVersion = BaseUtils.getPackageVersionCode(this.context, this.context.getPackageName());
        if (currentVersion >= 14306) {
            this.isVersionSupported = true;
        } else {
            this.isVersionSupported = false;
        }
    }

    // moves customer-specific apps to the front of the list
    private void prioritizeApp(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // Each match removes the package and reinserts it at index 0. If the package was absent,
        // it is simply added at the front. An ID that matches none of the three leaves the order
        // unchanged.
        if (id.equals("080142")) {
            this.appList.remove("kugou.haiyin.vod.tv");
            this.appList.add(0, "kugou.haiyin.vod.tv");
        }
        if (id.equals("080211")) {
            this.appList.remove("com.singtagbox.tvktv");
            this.appList.add(0, "com.singtagbox.tvktv");
        }
        if (id.equals("080300")) {
            this.appList.remove("com.yc.tvwn");
            this.appList.add(0, "com.yc.tvwn");
        }
    }

    /**
     * Walks appList in order and returns the first installed package, or null when the list is
     * empty or nothing in it is installed.
     */
    private String findInstalledPackage() {
        ArrayList arrayList = this.appList;
        String installedPackage = null;
        if (arrayList == null || arrayList.isEmpty()) {
            return null;
        }

        for (int i = 0; i < this.appList.size(); i++) {
            String packageName = (String) this.appList.get(i);
            if (AppInstallChecker.isInstalled(this.context, packageName)) {
                installedPackage = packageName;
                break;
            }
        }
        MyLog.d(TAG, "got installed:" + installedPackage);
        return installedPackage;
    }

    /**
     * Lazily creates the single instance. The context passed on the first call is kept for all
     * later use, and later context arguments are ignored.
     */
    public static KaraokControllerBase getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new KaraokControllerBase(context);
        }
        return sInstance;
    }

    /**
     * Returns true when the given string is exactly one of the listed package names. openByRawName
     * uses this to tell an explicit package ID from other input.
     */
    public boolean checkCategory(String category) {
        if (TextUtils.isEmpty(category) || this.appList == null) {
            return false;
        }
        try {
            for (int i = 0; i < this.appList.size(); i++) {
                String appName = (String) this.appList.get(i);
                if (!TextUtils.isEmpty(appName)) {
                    if (appName.equals(category)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds a filtered copy of appList that keeps its order. Installed packages are always
     * included. An uninstalled package is included only when the setting allows uninstalled apps
     * and the package has a non-empty display name. Packages added through registerNewApp get an
     * empty name, so they appear only when installed.
     */
    public ArrayList<String> getAppList() {
        MyLog.d(TAG, "getAppList");
        boolean showAll = !BaseUtils.showInstalledAppOnly(this.context);
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 0; i < this.appList.size(); i++) {
            String packageName = (String) this.appList.get(i);
           if  (!AppInstallChecker.isInstalled(this.context, packageName)) {
               if (TextUtils.isEmpty((CharSequence) this.appNameMap.get(packageName)) || !showAll) {
                   continue;
               }
            }
           arrayList.add(packageName);
        }
        return arrayList;
    }

    public HashMap<String, String> getAppListMap() {
        MyLog.d(TAG, "getAppListMap");
        // Returns the live map rather than a copy, so a caller that changes it changes the
        // registry.
        return this.appNameMap;
    }

    public int getMinAISdk() {
        return 14154;
    }

    public boolean getPriority() {
        return this.priority;
    }

    public int getVersion() {
        return 141;
    }

    public boolean hasKaraokApp(String category) {
        KtvAppHandler currentHandler = this.currentHandler;
        if (currentHandler != null) {
            return currentHandler.hasApp(category);
        }
        return false;
    }
    /**
     * Passes a null country code, so the "tw" packages are not registered through this overload.
     */
    public void initKaraokFactory(Context context, String customerId) {
        initKaraokFactory(context, customerId, null);
    }

    /**
     * Posts the rebuild to the main looper, so it runs later and not before this method returns.
     * It uses the customerId field set by setCustomerID, which may still be null. In that case the
     * channel ID is used.
     */
    public void initTask() {
        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    MyLog.d(TAG, "init task");
                    KaraokControllerBase.this.initKaraokFactory(KaraokControllerBase.this.context, KaraokControllerBase.this.customerId);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void nextSong() {
        KtvAppHandler currentHandler = this.currentHandler;
        if (currentHandler != null) {
            currentHandler.nextSong();
        }
    }

    /**
     * Resolves a handler from the ID and title and makes it current, even when it is null, which
     * clears any earlier choice. When nothing resolves, the method plays a "no karaoke app" prompt
     * in Chinese or English and returns false.
     */
    public boolean openByRawName(String appid, String title) {
        MyLog.d(TAG, "openByRawName:" + title);
        KtvAppHandler resolveHandler = resolveHandler(appid, title);
        this.currentHandler = resolveHandler;
        if (resolveHandler == null) {
            if (BaseUtils.isZh(this.context)) {
                SystemUtils.sendAudioFileToSynthesizerService(this.context, "vf_no_ktv_tv_available_cn.mp3");
            } else {
                SystemUtils.sendAudioFileToSynthesizerService(this.context, "vf_no_ktv_tv_available_en.mp3");
            }
            return false;
        } else if (checkCategory(appid)) {
            return resolveHandler.openRaw(title);
        } else {
            try {
                // Otherwise the method may first open the app and block the calling thread while
                // it starts. The wait is the handler's getWaitTime, with a floor of 1000 ms. For
                // example, 500 gives 1000 and 3000 gives 3000.
                if (this.currentHandler.needsLaunch()) {
                    KtvAppHandler ktvAppHandler = this.currentHandler;
                    if (ktvAppHandler.hasApp(ktvAppHandler.getPackage())) {
                        this.currentHandler.open();
                        long waitTime = this.currentHandler.getWaitTime();
                        Thread.sleep(waitTime < 1000 ? 1000 : waitTime);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this.currentHandler.openRaw(title);
        }
    }

    public boolean openBySingerName(String singer) {
        MyLog.d(TAG, "openBySingerName:" + singer);
        KtvAppHandler currentHandler = this.currentHandler;
        if (currentHandler != null) {
            return currentHandler.openBySinger(singer);
        }
        return false;
    }

    public boolean openBySongName(String song) {
        MyLog.d(TAG, "openBySongName:" + song);
        KtvAppHandler currentHandler = this.currentHandler;
        if (currentHandler != null) {
            return currentHandler.openBySong(song);
        }
        return false;
    }

    public boolean openHomePage(String appid) {
        KtvAppHandler currentHandler = this.currentHandler;
        if (currentHandler != null) {
            return currentHandler.openHome(appid);
        }
        return false;
    }

    /**
     * Resolves a handler only when none is current. It tries the stored or suggested default
     * package first, then the first installed listed package.
     */
    public void openKaraok() {
        String packageName;
        if (this.currentHandler == null) {
            packageName = getDefaultPackage();
            if (TextUtils.isEmpty(packageName)) {
                packageName = findInstalledPackage();
            }
            if (!TextUtils.isEmpty(packageName)) {
                // The package can be listed without a handler entry. In that case currentHandler
                // stays null and nothing opens.
                this.currentHandler = (KtvAppHandler) this.handlerMap.get(packageName);
            }
        }
        KtvAppHandler currentHandler = this.currentHandler;
        if (currentHandler != null) {
            currentHandler.open();
        }
    }

    public void preSong() {
        KtvAppHandler currentHandler = this.currentHandler;
        if (currentHandler != null) {
            currentHandler.preSong();
        }
    }

    /**
     * Adds a package that has no dedicated factory. A package already in appList is not added
     * again and still returns true. Otherwise the method returns true whether or not a handler was
     * created.
     */
    public boolean registerNewApp(String packageName, String serviceName) {
        // The log shows only the last third of the package name. For a 15-character name,
        // characters from index 10 onward are logged.
        MyLog.d(TAG, "register new app: **" + packageName.substring((packageName.length() * 2) / 3));
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        for (int i = 0; i < this.appList.size(); i++) {
            String appName = (String) this.appList.get(i);
            if (appName.equals(packageName)) {
                MyLog.d(TAG, "this package has been registered");
                return true;
            }
        }

        // Same rule as the built-in entries: when the host version is supported, an uninstalled
        // package gets no handler but is still listed.
        if (!this.isVersionSupported || AppInstallChecker.isInstalled(this.context, packageName)) {
            KtvAppHandler handler = new GenericKtvFactory().create(this.context);
            this.handlerMap.put(packageName, handler);
            handler.setPackage(packageName);
            handler.setMainActivity(serviceName);
        }
        this.appList.add(packageName);
        // An empty display name keeps the package out of getAppList unless it is installed.
        this.appNameMap.put(packageName, "");
        return true;
    }
    public void setCustomerID(String customerId) {
        this.customerId = customerId;
    }

    public void setPriority(boolean highPriority) {
        this.priority = highPriority;
    }

    /**
     * Removes the package from all three collections. currentHandler is left unchanged, so an
     * already chosen handler for this package stays in use until another is resolved.
     */
    public boolean unregisterApp(String packageName) {
        MyLog.d(TAG, "unregister app:" + packageName);
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            this.handlerMap.remove(packageName);
            this.appList.remove(packageName);
            this.appNameMap.remove(packageName);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Replaces the contents in place with a copy of the given list. If the argument is null, the
     * exception is caught after the clear, which leaves the list empty.
     */
    public void updateSuggestedAppList(ArrayList<String> appList) {
        try {
            this.suggestedAppList.clear();
            ArrayList arrayList = this.suggestedAppList;
            for (int i = 0; i < appList.size(); i++) {
                arrayList.add(appList.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 默认初始化
     * @param context   上下文
     * @param customerId    客户ID
     * @param countryCode   国家代码
     */
    public void initKaraokFactory(Context context, String customerId, String countryCode) {
        // Fresh collections are created on every call, so calling again rebuilds the registry from
        // scratch. It also discards suggestions given earlier through updateSuggestedAppList.
        this.priority = false;
        this.suggestedAppList = new ArrayList<>();
        this.handlerMap = new HashMap<>();
        this.appList = new ArrayList<>();
        this.appNameMap = new HashMap<>();
        SharedPrefsCtl spCacheCtl = new SharedPrefsCtl("com.sellator.aispeech.setting");
        // The stored "ktvFirst" value is used only when present. Otherwise priority stays false.
        if (spCacheCtl.contains(this.context, "ktvFirst")) {
            this.priority = spCacheCtl.load(this.context, "ktvFirst", false);
        }
        MyLog.d(TAG, "ktvFirst," + this.priority);

        if (TextUtils.isEmpty(customerId)) {
            customerId = BaseUtils.getChannelID(this.context);
        }

        KtvAppHandler handler;

        // Every built-in entry below follows one pattern. A handler is created only when the
        // version is below the cutoff or the package is installed. The package is always appended
        // to appList and given a display name, which may be empty. The order of these blocks is
        // the fallback order used by findInstalledPackage.
        if (!this.isVersionSupported || AppInstallChecker.isInstalled(context, "com.tencent.karaoketv")) {
            handler = (new TencentKtvFactory()).create(this.context);
            handlerMap.put("com.tencent.karaoketv", handler);
        }
        appList.add("com.tencent.karaoketv");
        appNameMap.put("com.tencent.karaoketv", "全民K歌[TV]");

        if (!this.isVersionSupported || AppInstallChecker.isInstalled(context, "com.changba.sd")) {
            handler = (new ChangbaFactory()).create(this.context);
            handlerMap.put("com.changba.sd", handler);
        }
        appList.add("com.changba.sd");
        appNameMap.put("com.changba.sd", "唱吧[TV]");

        if (!this.isVersionSupported || AppInstallChecker.isInstalled(context, "com.boosoo.kcktv")) {
            handler = (new BoosooFactory().create(this.context));
            handlerMap.put("com.boosoo.kcktv", handler);
        }
        appList.add("com.boosoo.kcktv");
        appNameMap.put("com.boosoo.kcktv", "快唱K歌[TV]");

        if (!this.isVersionSupported || AppInstallChecker.isInstalled(context, "com.iflytek.aichang.tv")) {
            handler = (new AichangFactory().create(this.context));
            handlerMap.put("com.iflytek.aichang.tv", handler);
        }
        appList.add("com.iflytek.aichang.tv");
        appNameMap.put("com.iflytek.aichang.tv", "咪咕爱唱[TV]");

        if (!(this.isVersionSupported) || AppInstallChecker.isInstalled(context, "com.jmake.karaoke")) {
            handler = (new JmakeFactory()).create(this.context);
            // Three entries share this factory, so each sets its own package name on the handler.
            handler.setPackage("com.jmake.karaoke");
            handlerMap.put("com.jmake.karaoke", handler);
        }
        appList.add("com.jmake.karaoke");
        appNameMap.put("com.jmake.karaoke", "");

        if (!(this.isVersionSupported) || AppInstallChecker.isInstalled(context, "cn.jmake.karaoke.box.ott")) {
            handler = (new JmakeFactory()).create(this.context);
            handler.setPackage("cn.jmake.karaoke.box.ott");
            handlerMap.put("cn.jmake.karaoke.box.ott", handler);
        }
        // Unlike the other entries, this one is inserted at the front, ahead of packages added
        // before it.
        appList.add(0, "cn.jmake.karaoke.box.ott");
        appNameMap.put("cn.jmake.karaoke.box.ott", "雷石K歌");

        if (!(this.isVersionSupported) || AppInstallChecker.isInstalled(context, "cn.jmake.karaoke.box")) {
            handler = (new JmakeFactory()).create(this.context);
            handler.setPackage("cn.jmake.karaoke.box");
            handlerMap.put("cn.jmake.karaoke.box", handler);
        }
        appList.add("cn.jmake.karaoke.box");
        appNameMap.put("cn.jmake.karaoke.box", "雷石K歌[TV]");

        if (!(this.isVersionSupported) || AppInstallChecker.isInstalled(context, "com.thunder.ktvplayer")) {
            handler = (new DesktopLauncherFactory()).create(this.context);
            handler.setPackage("com.thunder.ktvplayer");
            handlerMap.put("com.thunder.ktvplayer", handler);
        }
        appList.add("com.thunder.ktvplayer");
        appNameMap.put("com.thunder.ktvplayer", "");

        if (!(this.isVersionSupported) || AppInstallChecker.isInstalled(context, "com.huiaichang.sdm.desktop")) {
            handler = (new DesktopLauncherFactory()).create(this.context);
            handler.setPackage("com.huiaichang.sdm.desktop");
            handlerMap.put("com.huiaichang.sdm.desktop", handler);
        }
        appList.add("com.huiaichang.sdm.desktop");
        appNameMap.put("com.huiaichang.sdm.desktop", "");

        if (!(this.isVersionSupported) || AppInstallChecker.isInstalled(context, "com.huiaichang.sdmpro.desktop")) {
            handler = (new DesktopLauncherFactory()).create(this.context);
            handler.setPackage("com.huiaichang.sdmpro.desktop");
            handlerMap.put("com.huiaichang.sdmpro.desktop", handler);
        }
        appList.add("com.huiaichang.sdmpro.desktop");
        appNameMap.put("com.huiaichang.sdmpro.desktop", "");

        if (!(this.isVersionSupported) || AppInstallChecker.isInstalled(context, "com.huiaichang.sdmhome.desktop")) {
            handler = (new DesktopLauncherFactory()).create(this.context);
            handler.setPackage("com.huiaichang.sdmhome.desktop");
            handlerMap.put("com.huiaichang.sdmhome.desktop", handler);
        }
        appList.add("com.huiaichang.sdmhome.desktop");
        appNameMap.put("com.huiaichang.sdmhome.desktop", "");

        if (!(this.isVersionSupported) || AppInstallChecker.isInstalled(context, "com.dangbei.dbmusic")) {
            handler = (new DangbeiFactory()).create(this.context);
            handlerMap.put("com.dangbei.dbmusic", handler);
        }
        appList.add("com.dangbei.dbmusic");
        appNameMap.put("com.dangbei.dbmusic", "当贝酷狗音乐[TV]");

        if (!(this.isVersionSupported) || AppInstallChecker.isInstalled(context, "com.changxiang.ktv")) {
            handler = (new ChangxiangFactory()).create(this.context);
            handlerMap.put("com.changxiang.ktv", handler);
            handler.setPackage("com.changxiang.ktv");
            handler.setMainActivity("com.changxiang.ktv");
            // This is the only entry that sets the main activity and the flag on its handler.
            handler.setFlag(true);
        }
        appList.add("com.changxiang.ktv");
        appNameMap.put("com.changxiang.ktv", "唱享K歌");

        if (!(this.isVersionSupported) || AppInstallChecker.isInstalled(context, "cn.booslink.kg")) {
            handler = (new BooslinkFactory()).create(this.context);
            handlerMap.put("cn.booslink.kg", handler);
        }
        appList.add("cn.booslink.kg");
        appNameMap.put("cn.booslink.kg", "");

        if (!(this.isVersionSupported) || AppInstallChecker.isInstalled(context, "com.origjoy.local.ktv")) {
            handler = (new HaiyinHuashengFactory()).create(this.context);
            handlerMap.put("com.origjoy.local.ktv", handler);
        }
        appList.add("com.origjoy.local.ktv");
        appNameMap.put("com.origjoy.local.ktv", "想唱就唱");

        if (!(this.isVersionSupported) || AppInstallChecker.isInstalled(context, "kugou.haiyin.vod.tv")) {
            handler = (new HaiyinHuashengFactory()).create(this.context);
            handler.setPackage("kugou.haiyin.vod.tv");
            handlerMap.put("kugou.haiyin.vod.tv", handler);
        }
        appList.add("kugou.haiyin.vod.tv");
        appNameMap.put("kugou.haiyin.vod.tv", "和音K歌");

        if (!(this.isVersionSupported) || AppInstallChecker.isInstalled(context, "com.huasheng.vod.tv.hd")) {
            handler = (new HaiyinHuashengFactory()).create(this.context);
            handler.setPackage("com.huasheng.vod.tv.hd");
            handlerMap.put("com.huasheng.vod.tv.hd", handler);
        }
        appList.add("com.huasheng.vod.tv.hd");
        appNameMap.put("com.huasheng.vod.tv.hd", "");

        // Packages without a dedicated factory are registered through registerNewApp and get a
        // generic handler with no main activity. Their position in this sequence sets their place
        // in the fallback order.
        this.registerNewApp("com.baosheng.ktv", null );

        //示例，第三方包名注册
        this.registerNewApp("com.player.boxplayer.karaok", null );

        this.registerNewApp("com.yc.tv", null );

        this.registerNewApp("com.star.star_client", null );

        if (!(this.isVersionSupported) || AppInstallChecker.isInstalled(context, "com.singtagbox.tvktv")) {
            handler = (new SingtagFactory()).create(this.context);
            handlerMap.put("com.singtagbox.tvktv", handler);
        }
        appList.add("com.singtagbox.tvktv");
        appNameMap.put("com.singtagbox.tvktv", "");

        if (!(this.isVersionSupported) || AppInstallChecker.isInstalled(context, "com.cxys.imi.ktv")) {
            handler = (new ImiKtvFactory()).create(this.context);
            handlerMap.put("com.cxys.imi.ktv", handler);
        }
        appList.add("com.cxys.imi.ktv");
        appNameMap.put("com.cxys.imi.ktv", "");

        if (!(this.isVersionSupported) || AppInstallChecker.isInstalled(context, "com.shinektv.vod")) {
            handler = (new ShinektvFactory()).create(this.context);
            handlerMap.put("com.shinektv.vod", handler);
        }
        appList.add("com.shinektv.vod");
        appNameMap.put("com.shinektv.vod", "");

        this.registerNewApp("com.tvata.smarttv.ktv", null );

        this.registerNewApp("com.tvata.smartv.ktv", null );

        if (!(this.isVersionSupported) || AppInstallChecker.isInstalled(this.context, "com.yc.tvwn")) {
            handler = (new YcTvFactory()).create(this.context);
            handlerMap.put("com.yc.tvwn", handler);
        }
        appList.add("com.yc.tvwn");
        appNameMap.put("com.yc.tvwn", "");


        try {
            // Uses the customerId argument, or the channel ID when it is empty. It runs after
            // every built-in and registered entry is added, so the chosen package ends up first in
            // fallback order. Only the Taiwan packages below are appended after it.
            prioritizeApp(customerId);
        } catch (Exception e) {
            MyLog.d(TAG, e.getMessage());
        }

        // Taiwan
        if (!TextUtils.isEmpty(countryCode) && countryCode.equalsIgnoreCase("tw")) {
            // Registered after prioritizeApp, so these packages stay at the end of appList.
            String[] packages = twDefaultApps.split(",");
            for (int i = 0; i<packages.length; i++) {
                registerNewApp(packages[i], null);
            }
        }
    }

    /**
     * Returns the handler for the request. Certain product names in the title override the given
     * appid with a fixed package. For example, a title containing "想唱就唱" selects that app's
     * package whatever appid was passed. An empty title always yields null.
     */
    private KtvAppHandler resolveHandler(String appid, String title) {
        if (TextUtils.isEmpty(title)) {
            return null;
        }

        if (title.contains("咪咕爱唱")) {
            appid = "com.iflytek.aichang.tv";
        } else if (title.contains("全民K歌") || title.contains("全民k歌")) {
            appid = "com.tencent.karaoketv";
        } else if (title.contains("金麦客") || title.contains("雷石K歌") || title.contains("雷石k歌")) {
            // Two packages answer to this keyword. The first choice is used when it has a handler,
            // and the second otherwise.
            if (handlerMap.get("cn.jmake.karaoke.box.ott") == null) {
                appid = "cn.jmake.karaoke.box";
            } else {
                appid = "cn.jmake.karaoke.box.ott";
            }
        } else if (title.contains("想唱就唱")) {
            appid = "com.origjoy.local.ktv";
        }
        else if (title.contains("唱") || title.contains("K歌") || title.contains("k歌")) {
            if (title.contains("我要") || title.contains("我想")) {
            }
        }

        // handler lookups are guarded against exceptions from third-party handlers
        KtvAppHandler target = null;
        try {
            if (!TextUtils.isEmpty(appid)) {
                // A package that is listed but has no handler gives null here and falls through to
                // the default lookup below.
                target = (KtvAppHandler) this.handlerMap.get(appid);
            } else {
                target = null;
            }
        } catch (Exception e) {}

        if (target != null) {
            return target;
        }
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        // If no handler matched by ID, the method falls back to the default package, then to the
        // first installed listed package. This is the same order openKaraok uses.
        String packageName = getDefaultPackage();
        if (TextUtils.isEmpty(packageName)) {
            packageName = findInstalledPackage();
        }

        try {
            if (!TextUtils.isEmpty(packageName)) {
                target = (KtvAppHandler) this.handlerMap.get(packageName);
            }
        } catch (Exception e) {}
        if (target != null) {
            return target;
        }
        return null;

    }

    /**
     * Returns the stored "defaultPackageKtv" setting, falling back to
     * AppTypeInfo.DEFAULT_PACKAGE_KTV. If that is empty, it returns the first installed suggested
     * package. The result is null unless the chosen package is actually installed.
     */
    private String getDefaultPackage() {
        SharedPrefsCtl spCacheCtl = new SharedPrefsCtl("com.sellator.aispeech.setting");
        String packageName = spCacheCtl.load(context, "defaultPackageKtv", AppTypeInfo.DEFAULT_PACKAGE_KTV);
        if (TextUtils.isEmpty(packageName) && this.suggestedAppList != null) {
            for (int i = 0; i < this.suggestedAppList.size(); i++) {
                String suggested = (String) this.suggestedAppList.get(i);
                if (AppInstallChecker.isInstalled(this.context, suggested)) {
                    packageName = suggested;
                    break;
                }
            }
        }
        String pkgName = null;
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        // A stored default that is no longer installed yields null. The method does not go on to
        // the suggested list in that case.
        if (!AppInstallChecker.isInstalled(this.context, packageName)) {
            return null;
        }

        pkgName = packageName;
        return pkgName;
    }

}
