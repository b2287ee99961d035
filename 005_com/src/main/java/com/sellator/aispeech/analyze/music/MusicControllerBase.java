/*
 * Keeps a registry of music player packages, mapping each to a MusicApp controller and a display
 * name, and routes voice requests to the controller currently selected. initMusicFactory, called
 * directly or through initTask on the main looper, rebuilds the shared collections
 * registeredPackages, controllersByPackage and appNames; registerNewApp and unregisterApp edit
 * them afterwards. openByRawName and openMusic choose a controller and store it in currentMusic.
 * The song, singer and navigation methods use currentMusic, so until one of those two has found a
 * controller they do nothing or return false.
 */
package com.sellator.aispeech.analyze.music;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.music.DangbeiMusicAppFactory;
import com.android.music.GenericMusicAppFactory;
import com.android.music.MusicApp;
import com.android.music.QqMusicAppFactory;
import com.android.music.SingTagBoxMusicAppFactory;
import com.android.music.SpotifyMusicAppFactory;
import com.android.music.YouTubeMusicAppFactory;
import com.sellator.aispeech.analyze.live.utils.AppInstallChecker;
import com.sellator.aispeech.MusicVersion;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.superuser.AppTypeInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;
import com.sellator.aispeech.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MusicControllerBase {
    private static String TAG = "MusicControllerBase";
    private static MusicControllerBase instance = null;
    private Context context;
    private MusicApp currentMusic;
    /**
     * Packages given through updateSuggestedAppList. getDefaultPackage tries them in order when no
     * default is stored and picks the first one that is installed.
     */
    private volatile ArrayList suggestedApps;
    /**
     * Maps a package to its controller. A package can be in registeredPackages with no entry here
     * when the install check skipped creating its controller, so lookups may yield null.
     */
    private HashMap controllersByPackage;
    /**
     * Order matters here: findInstalledPackage returns the first installed entry, so earlier
     * registrations win the fallback.
     */
    private ArrayList registeredPackages;
    /**
     * getAppList uses a non-empty name here to list packages that are not installed.
     */
    private HashMap appNames;
    /**
     * Read by initTask; when it is empty, initMusicFactory falls back to BaseUtils.getChannelID.
     */
    private String customerId = null;
    /**
     * When true, initMusicFactory creates controllers for several fixed packages only if those
     * packages are installed.
     */
    private boolean useInstallCheck = false;

    /**
     * Comma-separated packages passed to registerNewApp when areaId is "tw"; uninstalled ones are
     * rejected there.
     */
    private String twPackages = "com.apple.android.music,com.sony.songpal";

    private MusicControllerBase(Context mContext) {
        context = mContext;
        currentMusic = null;
        this.suggestedApps = new ArrayList();
        this.controllersByPackage = new HashMap();
        this.registeredPackages = new ArrayList();
        this.appNames = new HashMap();

        // Install checks are switched on only when this host package's version code is at least
        // 14306.
        int versionCode = BaseUtils.getPackageVersionCode(context, context.getPackageName());
        if (versionCode >= 14306)
            useInstallCheck = true;

    }

    /**
     * Resolves the controller in two stages: first a keyword override or the originPackage lookup,
     * then a fallback to the stored default, a suggested app or the first installed registered
     * package. For example, "play spotify" contains "spotify", so the first fixed package is
     * chosen whatever originPackage is. Empty input returns null.
     */
    private MusicApp findController(String originPackage, String input) {
        if (TextUtils.isEmpty(input))
            return null;

        // Lowercasing makes the Latin keyword test case-insensitive.
        String musicLocal = input.toLowerCase();

        String targetPackage = originPackage;
        boolean karaoke = false;
        if (musicLocal.contains("spotify")) {
            targetPackage = "com.spotify.tv.android";
        } else if (musicLocal.contains("qq音乐")
                || musicLocal.contains("QQ音乐")
                || musicLocal.contains("腾讯音乐")) {
            targetPackage = "com.tencent.qqmusictv";
        } else if (musicLocal.contains("当贝音乐") || musicLocal.contains("酷狗音乐")) {
            targetPackage = "com.dangbei.dbmusic";
        } else if ((musicLocal.contains("唱") || musicLocal.contains("K歌") || musicLocal.contains("k歌"))
                && (musicLocal.contains("我要") || musicLocal.contains("我想"))) {
            karaoke = true;
        }

        MusicApp mApp = null;
        try {
            if (TextUtils.isEmpty(targetPackage))
                mApp = null;
            else {
                mApp = (MusicApp) this.controllersByPackage.get(targetPackage);
                // In karaoke mode the controller for that fixed package is dropped, so the
                // fallback stage picks another app.
                if (karaoke) {
                    if (targetPackage.equals("com.tencent.qqmusictv"))
                        mApp = null;
                }

            }

        } catch (Exception e) {
            // A failed lookup or cast counts as no match and moves on to the fallback stage.
            mApp = null;
        }

        if (mApp != null) {
            return mApp;
        }

        if (TextUtils.isEmpty(musicLocal)) {
            return null;
        }
        // In karaoke mode getDefaultPackage ignores the stored preference and only tries suggested
        // apps. The result can still be null when the chosen package has no controller.
        targetPackage = getDefaultPackage(karaoke);
        if (TextUtils.isEmpty(targetPackage))
            targetPackage = findInstalledPackage(karaoke);

        try {
            if (!TextUtils.isEmpty(targetPackage)) {
                mApp = (MusicApp) this.controllersByPackage.get(targetPackage);
            }
        } catch (Exception e) {
            mApp = null;
        }
        return mApp;
    }

    /**
     * Scans registeredPackages in order and returns the first installed one. It returns null when
     * the list is empty or nothing is installed.
     */
    private String findInstalledPackage(boolean paramBoolean) {
        String str = null;
        if ((this.registeredPackages == null) || (this.registeredPackages.isEmpty()))
            return null;
        int i = 0;
        while (true) {
            if (i >= this.registeredPackages.size())
                break;
            String foundPackage = (String) this.registeredPackages.get(i);
            if (AppInstallChecker.isInstalled(this.context, foundPackage)) {
                str = foundPackage;
                break;
            }
            ++i;
        }
        MyLog.d(TAG, "got installed:" + str);
        return str;
    }

    /**
     * Creates the instance lazily and keeps the context of the first call, ignoring later
     * contexts. The collections stay empty until initMusicFactory runs.
     */
    public static MusicControllerBase getInstance(Context context) {
        if (instance == null) {
            instance = new MusicControllerBase(context);
        }
        return instance;
    }

    /**
     * Returns true only for an exact match with a registered package. openByRawName uses this to
     * decide whether to launch the app first.
     */
    public boolean checkCategory(String paramString) {
        if ((TextUtils.isEmpty(paramString)) || (this.registeredPackages == null))
            return false;
        try {
            for (int i = 0; i < this.registeredPackages.size(); ++i) {
                String foundPackage = (String) this.registeredPackages.get(i);
                if ((!TextUtils.isEmpty(foundPackage)) && (foundPackage.equals(paramString)))
                    return true;
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return false;
    }

    /**
     * Installed packages are always listed. An uninstalled package is listed only when it has a
     * non-empty display name and showInstalledAppOnly is false; so the KTV package, registered
     * with an empty name, shows only when installed.
     */
    public ArrayList<String> getAppList() {
        MyLog.d(TAG, "getAppList");
        boolean only_show_installed_apps = BaseUtils.showInstalledAppOnly(context);
        ArrayList packages = new ArrayList();
        for (int i = 0; i < this.registeredPackages.size(); i++) {
            String foundPackage = (String) this.registeredPackages.get(i);
            if (AppInstallChecker.isInstalled(context, foundPackage)) {
                packages.add(foundPackage);
            } else if (!(TextUtils.isEmpty((CharSequence) this.appNames.get(foundPackage))) && !only_show_installed_apps) {
                packages.add(foundPackage);
            }
        }
        return packages;
    }

    public HashMap<String, String> getAppListMap() {
        MyLog.d(TAG, "getAppListMap");
        // Returns the live field, so a caller's changes alter the registry itself.
        return this.appNames;
    }

    public int getMinAISdk() {
        return MusicVersion.MIN_AI_SDK;
    }

    public int getVersion() {
        return MusicVersion.VERSION;
    }

    /**
     * Delegates to the selected controller and returns false while none is selected.
     */
    public boolean hasMusicApp(String paramString) {
        boolean ret = false;
        if (currentMusic != null)
            ret = currentMusic.hasMusicApp(paramString);
        return ret;
    }

    public void initMusicFactory(Context context, String customerId) {
        initMusicFactory(context, customerId, null);
    }

    /**
     * Posts initMusicFactory to the main thread with the stored customerId, so setCustomerID must
     * come first. areaId is null here, so the "tw" registrations are skipped.
     */
    public void initTask() {
        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    MyLog.d(TAG, "init task");
                    initMusicFactory(context, customerId);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void nextSong() {
        if (currentMusic != null)
            currentMusic.nextSong();
    }

    /**
     * paramString1 is the originating package and paramString2 is the spoken text. currentMusic is
     * replaced even when the result is null, which disables the later song commands.
     */
    public boolean openByRawName(String paramString1, String paramString2) {
        MyLog.d(TAG, "openByRawName:" + paramString2);


        this.currentMusic = findController(paramString1, paramString2);
        if (this.currentMusic != null) {
            // When the origin is not a registered package and the controller needs launching, the
            // app is opened and the calling thread sleeps one second before the request is sent.
            if (!checkCategory(paramString1)) {
                try {
                    if (this.currentMusic.needsLaunch()) {
                        this.currentMusic.openApp();
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return this.currentMusic.openByRawName(paramString2);
        } else {
            //无可用的KTV电视
            if (BaseUtils.isZh(context)) {
                SystemUtils.sendAudioFileToSynthesizerService(context, "vf_no_ktv_tv_available_cn.mp3");
            } else {
                SystemUtils.sendAudioFileToSynthesizerService(context, "vf_no_ktv_tv_available_en.mp3");
            }
            return false;
        }
    }

    public boolean openBySingerName(String paramString) {
        MyLog.d(TAG, "openBySingerName:" + paramString);
        if (this.currentMusic != null)
            return this.currentMusic.openBySingerName(paramString);
        return false;
    }

    public boolean openBySongName(String paramString) {
        MyLog.d(TAG, "openBySongName:" + paramString);
        if (this.currentMusic != null)
            return this.currentMusic.openBySongName(paramString);
        return false;
    }

    /**
     * Keeps an existing selection. Otherwise it takes the non-karaoke default or the first
     * installed registered package, and nothing opens if that package has no controller.
     */
    public void openMusic() {
        if (this.currentMusic == null) {
            String paramString = getDefaultPackage(false);
            if (TextUtils.isEmpty(paramString))
                paramString = findInstalledPackage(false);
            if (!TextUtils.isEmpty(paramString))
                this.currentMusic = ((MusicApp) this.controllersByPackage.get(paramString));
        }
        if (this.currentMusic != null)
            this.currentMusic.openApp();
    }

    public void preSong() {
        if (this.currentMusic != null) {
            this.currentMusic.previousSong();
        }
    }

    /**
     * Rejects empty or uninstalled packages. A package that is already registered returns true
     * with no change. The display name falls back to the package name, and the controller is a
     * generic one using the given launch package.
     */
    public boolean registerNewApp(String packageName, String launchPackage) {
        MyLog.d(TAG, "register new app:" + packageName);

        if (TextUtils.isEmpty(packageName))
            return false;

        if (!AppInstallChecker.isInstalled(context, packageName))
            return false;

        for (int i = 0; i < this.registeredPackages.size(); ++i) {
            String registered = (String) this.registeredPackages.get(i);
            if (registered.equals(packageName)) {
                MyLog.d(TAG, "this package has been registered, " + packageName);
                return true;
            }
        }

        String appName = BaseUtils.getApplicationNameByPackageName(context, packageName);
        if (TextUtils.isEmpty(appName))
            appName = packageName;

        MusicApp mApp = new GenericMusicAppFactory().createApp(this.context);
        this.controllersByPackage.put(packageName, mApp);
        this.registeredPackages.add(packageName);
        this.appNames.put(packageName, appName);

        mApp.setPackageName(packageName);
        mApp.setLaunchPackage(launchPackage);
        MyLog.d(TAG, "register new app, " + packageName + ", " + appName);

        return true;
    }

    public void setCustomerID(String customerId) {
        this.customerId = customerId;
    }

    /**
     * Removes the package from all three collections; the list removes only its first occurrence.
     * Returns true even if the package was never registered, and currentMusic is left as it is.
     */
    public boolean unregisterApp(String paramString) {
        MyLog.d(TAG, "unregister app:" + paramString);

        if (TextUtils.isEmpty(paramString))
            return false;
        try {
            this.controllersByPackage.remove(paramString);
            this.registeredPackages.remove(paramString);
            this.appNames.remove(paramString);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public void updateSuggestedAppList(ArrayList<String> paramArrayList) {
        try {
            // The list is cleared in place. A null argument then throws inside the try, leaving
            // the list empty.
            this.suggestedApps.clear();

            for (int i = 0; i < paramArrayList.size(); ++i) {
                String localObject = (String) paramArrayList.get(i);
                this.suggestedApps.add(localObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces all four collections with new ones, so apps added earlier by registerNewApp are
     * dropped. Registration order here sets the fallback priority. The context parameter is used
     * only for install checks; controllers are built with the stored context.
     */
    public void initMusicFactory(Context context, String customerId, String areaId) {
        this.suggestedApps = new ArrayList();
        this.controllersByPackage = new HashMap();
        this.registeredPackages = new ArrayList();
        this.appNames = new HashMap();

        String channelId = customerId;
        if (TextUtils.isEmpty(channelId)) {
            channelId = BaseUtils.getChannelID(this.context);
        }

        MusicApp spotifyApp = new SpotifyMusicAppFactory().createApp(this.context);
        spotifyApp.setPackageName("com.spotify.tv.android");
        this.controllersByPackage.put("com.spotify.tv.android", spotifyApp);
        this.registeredPackages.add("com.spotify.tv.android");
        this.appNames.put("com.spotify.tv.android", "Spotify TV");

        // Without a controller, the package is still listed and named below; it then appears in
        // getAppList while lookups for it return null.
        if (!useInstallCheck ||
                AppInstallChecker.isInstalled(context, "com.spotify.music")) {
            MusicApp spotifyApp2 = new SpotifyMusicAppFactory().createApp(this.context);
            spotifyApp2.setPackageName("com.spotify.music");
            this.controllersByPackage.put("com.spotify.music", spotifyApp2);
        }
        this.registeredPackages.add("com.spotify.music");
        this.appNames.put("com.spotify.music", "Spotify Music");


        MusicApp youtubeApp = new YouTubeMusicAppFactory().createApp(this.context);
        youtubeApp.setPackageName("com.google.android.youtube.tv");
        this.controllersByPackage.put("com.google.android.youtube.tv", youtubeApp);
        this.registeredPackages.add("com.google.android.youtube.tv");
        this.appNames.put("com.google.android.youtube.tv", "YouTube TV");

        if (!useInstallCheck ||
                AppInstallChecker.isInstalled(context, "com.google.android.youtube")) {
            youtubeApp = new YouTubeMusicAppFactory().createApp(this.context);
            youtubeApp.setPackageName("com.google.android.youtube");
            this.controllersByPackage.put("com.google.android.youtube", youtubeApp);
        }
        this.registeredPackages.add("com.google.android.youtube");
        this.appNames.put("com.google.android.youtube", "YouTube");


        if (!useInstallCheck ||
                AppInstallChecker.isInstalled(context, "com.tencent.qqmusictv")) {
            MusicApp qqMusicApp = new QqMusicAppFactory().createApp(this.context);
            this.controllersByPackage.put("com.tencent.qqmusictv", qqMusicApp);
        }
        this.registeredPackages.add("com.tencent.qqmusictv");
        this.appNames.put("com.tencent.qqmusictv", "QQ音乐");

        if (!useInstallCheck ||
                AppInstallChecker.isInstalled(context, "com.dangbei.dbmusic")) {
            MusicApp dangbeiApp = new DangbeiMusicAppFactory().createApp(this.context);
            this.controllersByPackage.put("com.dangbei.dbmusic", dangbeiApp);
        }
        this.registeredPackages.add("com.dangbei.dbmusic");
        this.appNames.put("com.dangbei.dbmusic", "当贝音乐");

        // Only a fixed channel ID adds this extra package, appended last.
        if ("080211".equals(channelId)) {
            MusicApp singBoxApp = new SingTagBoxMusicAppFactory().createApp(this.context);
            this.controllersByPackage.put("com.singtagbox.tvktv", singBoxApp);
            this.registeredPackages.add("com.singtagbox.tvktv");
            this.appNames.put("com.singtagbox.tvktv", "唱哒K歌");

        }

        if ("080288".equals(channelId) || "080290".equals(channelId)) {
            MusicApp musicApp = new GenericMusicAppFactory().createApp(this.context);
            this.controllersByPackage.put("com.changxiang.ktv", musicApp);

            // Inserted at index 0 so findInstalledPackage tries it before every other package. Its
            // empty display name keeps it out of getAppList unless it is installed.
            this.registeredPackages.add(0, "com.changxiang.ktv");
            this.appNames.put("com.changxiang.ktv", "");

            musicApp.setPackageName("com.changxiang.ktv");
            musicApp.setLaunchPackage("com.changxiang.ktv");
            musicApp.setAction("com.sellator.aispeech.action.ktv");
        }

        //私有逻辑
        if (!TextUtils.isEmpty(areaId) &&
                areaId.equalsIgnoreCase("tw")) {
            // Packages are registered one by one, and each must pass registerNewApp's install
            // check.
            String packages[] = twPackages.split(",");
            for (int i = 0; i < packages.length; i++) {
                registerNewApp(packages[i], null);
            }
        }

    }

    /**
     * Tries the stored preference first, falling back to AppTypeInfo's default, and skips it in
     * karaoke mode. Then it tries the first installed suggested app. The chosen package is
     * returned only if it is installed, otherwise null.
     */
    private String getDefaultPackage(boolean karaoke) {
        SharedPrefsCtl spCtl = new SharedPrefsCtl("com.sellator.aispeech.setting");
        String defaultPackage = null;
        if (!karaoke)
            defaultPackage = spCtl.load(context, "defaultPackageMusic", AppTypeInfo.DEFAULT_PACKAGE_MUSIC);

        if (TextUtils.isEmpty(defaultPackage)
                && null != this.suggestedApps) {
            for (int i = 0; i < this.suggestedApps.size(); i++) {
                String locPackage = (String) this.suggestedApps.get(i);
                if (AppInstallChecker.isInstalled(context, locPackage)) {
                    defaultPackage = locPackage;
                    break;
                }
            }
        }

        if (TextUtils.isEmpty(defaultPackage))
            return null;

        //check the package is installed
        if (!AppInstallChecker.isInstalled(context, defaultPackage))
            return null;

        return defaultPackage;
    }
}
