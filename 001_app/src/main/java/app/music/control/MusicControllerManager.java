/*
 * Picks a music or KTV app handler for a spoken request and drives it. A single shared instance
 * holds three collections that initApps fills: a package list in priority order, a
 * package-to-handler map and a package-to-label map. registerApp and unregisterApp change these
 * collections later. openApp passes the raw request to getController, which picks a package from
 * keywords, the precise package, a saved default or the first installed listed app. openApp then
 * launches that app if needed and hands it the request, or plays a spoken prompt in the device's
 * language when no handler is found.
 */
package app.music.control;

import android.content.Context;
import android.text.TextUtils;

import com.sellator.aispeech.analyze.live.utils.AppInstallChecker;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.superuser.AppTypeInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;
import com.sellator.aispeech.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MusicControllerManager {

    private static MusicControllerManager instance = null;
    private MusicAppHandler currentController;
    private Context context;
    /**
     * Packages tried in order after the saved default when picking a fallback app; initApps resets
     * it to an empty list.
     */
    private volatile ArrayList candidatePackages;
    /**
     * Maps a package name to its handler. A package can be listed in packageList without an entry
     * here, and a lookup for it then yields null.
     */
    private HashMap controllers;
    /**
     * Sets display order and fallback priority. getInstalledPackage returns the first installed
     * entry, so an entry inserted at index 0 gets top priority.
     */
    private ArrayList packageList;
    /**
     * Maps a package name to its user-facing label; an empty label keeps an uninstalled app out of
     * getAppList.
     */
    private HashMap appNames;

    private static String TAG = "MusicControllerBase";

    private MusicControllerManager(Context paramContext) {
        this.context = paramContext;
        this.currentController = null;
        this.candidatePackages = new ArrayList();
        this.controllers = new HashMap();
        this.packageList = new ArrayList();
        this.appNames = new HashMap();
        // Compares the host app's own version code with a fixed threshold; at or above it,
        // initApps builds handlers for the optional apps only when they are installed.
        if (BaseUtils.getPackageVersionCode(this.context, this.context.getPackageName())
                >= 14306) {
            // Instance field initializers run before the constructor body, so the false
            // initializer below does not overwrite this value.
            isNewVersion = true;
        }
    }

    private String channel = null;
    private boolean isNewVersion = false;

    /**
     * Returns the preferred package only if it is installed, else null. Non-KTV requests read the
     * saved default setting first, falling back to AppTypeInfo.DEFAULT_PACKAGE_MUSIC; KTV requests
     * skip it. The candidates are tried only when that name is empty. So a saved default that is
     * set but not installed gives null, and no candidate is tried.
     */
    private String getDefaultInstalledPackage(boolean isKtv) {
        String packageName = null;

        SharedPrefsCtl spCtl = new SharedPrefsCtl("com.sellator.aispeech.setting");
        if (!isKtv) {
            packageName = spCtl.load(context, "defaultPackageMusic",
                    AppTypeInfo.DEFAULT_PACKAGE_MUSIC);
        }
        if (TextUtils.isEmpty(packageName) && candidatePackages != null) {
            for (int index = 0; index < candidatePackages.size(); index++) {
                String packageTmp = (String) candidatePackages.get(index);
                if (AppInstallChecker.isInstalled(context, packageTmp)) {
                    packageName = packageTmp;
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        if (!AppInstallChecker.isInstalled(context, packageName)) {
            return null;
        }
        return packageName;
    }

    /**
     * Scans packageList in priority order and returns the first installed package. It returns null
     * when the list is empty or nothing in it is installed; isKtv does not affect the result.
     */
    private String getInstalledPackage(boolean isKtv) {
        String packageName = null;
        if (packageList != null && !packageList.isEmpty()) {
            for (int index = 0; index < packageList.size(); index++) {
                String packageTmp = (String) packageList.get(index);
                if (AppInstallChecker.isInstalled(context, packageTmp)) {
                    packageName = packageTmp;
                    break;
                }
            }

            MyLog.d(TAG, "got installed:" + packageName);
        }

        return packageName;
    }

    /**
     * Creates the instance on first use; only the first caller's context is kept, and later
     * context arguments are ignored.
     */
    public static MusicControllerManager getInstance(Context context) {
        if (instance == null) {
            instance = new MusicControllerManager(context);
        }

        return instance;
    }

    /**
     * 选择合适的播放器
     */
    private MusicAppHandler getController(String precisePkg, String paramString) {
        // Returns null for an empty request. Otherwise an app name in the request overrides
        // precisePkg. A request such as 我想唱歌 contains 唱 and 我想 but no app name, so it marks KTV
        // intent and keeps precisePkg.
        if (TextUtils.isEmpty(paramString)) {
            return null;
        }
        MusicAppHandler controller = null;
        String packageName = precisePkg;

        // Lowercasing lets the ASCII keyword spotify match in any casing; the Chinese keywords are
        // unaffected.
        String content = paramString.toLowerCase();
        boolean isKtv = false;
        // For example "Play Spotify" selects com.spotify.tv.android even when precisePkg names
        // another app.
        if (content.contains("spotify")) {
            packageName = "com.spotify.tv.android";
        } else if (content.contains("QQ音乐") || content.contains("qq音乐")
                || content.contains("腾讯音乐")) {
            packageName = "com.tencent.qqmusictv";
        } else if (content.contains("当贝音乐") || content.contains("酷狗音乐")) {
            packageName = "com.dangbei.dbmusic";
        } else if ((content.contains("唱") || content.contains("K歌") || content
                .contains("k歌"))
                && (content.contains("我要") || content.contains("我想"))) {
            isKtv = true;
        }
        try {
            if (!TextUtils.isEmpty(packageName)) {
                controller = (MusicAppHandler) controllers.get(packageName);
                // On this first lookup a KTV request that resolves to the QQ Music TV package
                // drops its handler and falls through to the default lookup.
                if (isKtv && packageName.equals("com.tencent.qqmusictv")) {
                    controller = null;
                }
            }
        } catch (Exception ex) {
            controller = null;
        }

        if (controller != null) {
            return controller;
        }

        if (TextUtils.isEmpty(content)) {
            return null;
        }

        // Fallback order is the saved default or first installed candidate, then the first
        // installed app in packageList. If the chosen package has no handler, the result is null.
        packageName = getDefaultInstalledPackage(isKtv);
        if (TextUtils.isEmpty(packageName)) {
            packageName = getInstalledPackage(isKtv);
        }
        try {
            controller = null;
            if (!TextUtils.isEmpty(packageName)) {
                controller = (MusicAppHandler) controllers.get(packageName);
            }
        } catch (Exception ex) {
        }
        return controller;
    }

    /**
     * Exact, case-sensitive match against packageList entries; any exception during the scan is
     * printed and treated as not found.
     */
    public boolean containsPackage(String paramPackageName) {
        if (TextUtils.isEmpty(paramPackageName) || packageList == null) {
            return false;
        }

        try {
            for (int index = 0; index < packageList.size(); index++) {
                String packageTmp = (String) packageList.get(index);
                if (!TextUtils.isEmpty(packageTmp) && packageTmp.equals(paramPackageName)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Keeps packageList order and includes a package when it is installed, or when it has a
     * non-empty label and the hide-uninstalled setting is off. The channel-specific entry with an
     * empty label therefore appears only when installed.
     */
    public ArrayList getAppList() {
        MyLog.d(TAG, "getAppList");
        boolean isHideUninstalled = BaseUtils.showInstalledAppOnly(this.context);
        ArrayList listApp = new ArrayList();

        for (int index = 0; index < packageList.size(); index++) {
            String packageName = (String) packageList.get(index);
            if (AppInstallChecker.isInstalled(context, packageName)
                    || (!TextUtils.isEmpty((CharSequence) appNames.get(packageName))
                    && !isHideUninstalled)) {
                listApp.add(packageName);
            }
        }
        return listApp;
    }

    /**
     * Returns the internal map itself. initApps replaces it with a new map, so a reference kept
     * from before a re-init stops tracking registrations.
     */
    public HashMap getAppListMap() {
        MyLog.d(TAG, "getAppListMap");
        return this.appNames;
    }

    /**
     * Passes no region flag, so the extra region packages are not registered.
     */
    public void init(Context paramContext, String paramString) {
        initApps(paramContext, paramString, null);
    }

    public void initApps(Context paramContext, String paramString1,
                         String paramString2) {
        // Each call starts from fresh collections, so apps added earlier through registerApp are
        // dropped until they are registered again.
        this.candidatePackages = new ArrayList();
        this.controllers = new HashMap();
        this.packageList = new ArrayList();
        this.appNames = new HashMap();

        // An empty channel argument falls back to the device's channel ID, which gates the
        // channel-specific KTV entries below.
        if (TextUtils.isEmpty(paramString1)) {
            paramString1 = BaseUtils.getChannelID(context);
        }

        MusicAppHandler controller = new SpotifyHandlerFactory().createHandler(context);
        controller.setPackageName("com.spotify.tv.android");
        this.controllers.put("com.spotify.tv.android", controller);
        this.packageList.add("com.spotify.tv.android");
        this.appNames.put("com.spotify.tv.android", "Spotify TV");
        // The phone variants, QQ Music and Dangbei get a handler only on older host versions or
        // when installed, yet they are always listed and labelled. A keyword that names such an
        // app while it is not installed finds no handler and falls back.
        if (!isNewVersion || AppInstallChecker.isInstalled(paramContext, "com.spotify.music")) {
            controller = new SpotifyHandlerFactory().createHandler(context);
            controller.setPackageName("com.spotify.music");
            this.controllers.put("com.spotify.music", controller);
        }
        this.packageList.add("com.spotify.music");
        this.appNames.put("com.spotify.music", "Spotify Music");

        controller = new YouTubeHandlerFactory().createHandler(context);
        controller.setPackageName("com.google.android.youtube.tv");
        this.controllers.put("com.google.android.youtube.tv", controller);
        this.packageList.add("com.google.android.youtube.tv");
        this.appNames.put("com.google.android.youtube.tv", "YouTube TV");
        if (!isNewVersion || AppInstallChecker.isInstalled(paramContext, "com.google.android.youtube")) {
            controller = new YouTubeHandlerFactory().createHandler(context);
            controller.setPackageName("com.google.android.youtube");
            this.controllers.put("com.google.android.youtube", controller);
        }
        this.packageList.add("com.google.android.youtube");
        this.appNames.put("com.google.android.youtube", "YouTube");

        if (!isNewVersion || AppInstallChecker.isInstalled(paramContext, "com.tencent.qqmusictv")) {
            controller = new QqMusicController().createHandler(this.context);
            this.controllers.put("com.tencent.qqmusictv", controller);
        }
        this.packageList.add("com.tencent.qqmusictv");
        this.appNames.put("com.tencent.qqmusictv", "QQ音乐");

        if (!isNewVersion || AppInstallChecker.isInstalled(paramContext, "com.dangbei.dbmusic")) {
            controller = new DangbeiController().createHandler(this.context);
            this.controllers.put("com.dangbei.dbmusic", controller);
        }
        this.packageList.add("com.dangbei.dbmusic");
        this.appNames.put("com.dangbei.dbmusic", "当贝音乐");

        // This channel-specific KTV app is appended after the general apps, so it has the lowest
        // fallback priority among them.
        if ("080211".equals(paramString1)) {
            controller = new KtvHandlerFactory().createHandler(context);
            this.controllers.put("com.singtagbox.tvktv", controller);
            this.packageList.add("com.singtagbox.tvktv");
            this.appNames.put("com.singtagbox.tvktv", "唱哒K歌");
        }

        // Inserted at index 0 so getInstalledPackage prefers it whenever it is installed. Its
        // package, action and intent action are set after it is stored, which still takes effect
        // because the map holds the same handler object.
        if ("080288".equals(paramString1) || "080290".equals(paramString1)) {
            controller = new DefaultMusicController().createHandler(this.context);
            this.controllers.put("com.changxiang.ktv", controller);
            this.packageList.add(0, "com.changxiang.ktv");
            this.appNames.put("com.changxiang.ktv", "");

            controller.setPackageName("com.changxiang.ktv");
            controller.setActionName("com.changxiang.ktv");
            controller.setIntentAction("com.sellator.aispeech.action.ktv");
        }

        // A case-insensitive tw flag registers each comma-separated package in twPackages;
        // registerApp skips any that are not installed.
        if (!TextUtils.isEmpty(paramString2) && paramString2.equalsIgnoreCase("tw")) {
            String[] arrayOfString = this.twPackages.split(",");
            for (int index = 0; index < arrayOfString.length; index++) {
                String str = arrayOfString[index];
                registerApp(str, null);
            }
        }
    }

    private String twPackages = "com.apple.android.music,com.sony.songpal";

    /**
     * Stores the chosen handler in currentController before using it. Returns the handler's open
     * result, or false when no handler was found.
     */
    public boolean openApp(String precisePkg, String rawName) {
        MyLog.d(TAG, "openByRawName:" + rawName);

        currentController = this.getController(precisePkg, rawName);
        if (currentController != null) {
            // When precisePkg is null or not registered, the selected app is launched first. The
            // one-second sleep blocks the calling thread.
            if (!containsPackage(precisePkg)) {
                try {
                    if (currentController.needsLaunch()) {
                        currentController.openApp();
                        Thread.sleep(1000);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return currentController.open(rawName);
        } else {
            if (BaseUtils.isZh(context)) {

                SystemUtils
                        .sendAudioFileToSynthesizerService(
                                context,
                                "vf_no_ktv_tv_available_cn.mp3");
            } else {
                SystemUtils
                        .sendAudioFileToSynthesizerService(
                                context,
                                "vf_no_ktv_tv_available_en.mp3");
            }
            return false;
        }
    }

    /**
     * Adds an installed package with a generic handler at the end of packageList, giving it the
     * lowest fallback priority. Returns false for an empty or uninstalled package. Returns true
     * without changes when the package is already listed, even if that entry came from initApps. A
     * missing application label falls back to the package name.
     */
    public boolean registerApp(String pkg, String actionName) {
        MyLog.d(TAG, "register new app:" + pkg);
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        if (!AppInstallChecker.isInstalled(context, pkg)) {
            return false;
        }

        for (int index = 0; index < packageList.size(); index++) {
            String packageName = (String) packageList.get(index);
            if (packageName.equals(pkg)) {
                MyLog.d(TAG, "this package has been registered, " + pkg);
                return true;
            }
        }

        String appName = BaseUtils.getApplicationNameByPackageName(this.context, pkg);
        if (TextUtils.isEmpty(appName)) {
            appName = pkg;
        }

        MusicAppHandler controller = new DefaultMusicController().createHandler(this.context);
        this.controllers.put(pkg, controller);
        this.packageList.add(pkg);
        this.appNames.put(pkg, appName);
        controller.setPackageName(pkg);
        controller.setActionName(actionName);
        MyLog.d(TAG, "register new app, " + pkg + ", " + appName);
        return true;
    }

    public void setChannel(String chanel) {
        this.channel = chanel;
    }

    /**
     * Removes the package from all three collections; ArrayList.remove(Object) drops only the
     * first equal entry. The result is true even when the package was never registered.
     */
    public boolean unregisterApp(String pkg) {
        MyLog.d(TAG, "unregister app:" + pkg);
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }

        try {
            this.controllers.remove(pkg);
            this.packageList.remove(pkg);
            this.appNames.remove(pkg);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

}
