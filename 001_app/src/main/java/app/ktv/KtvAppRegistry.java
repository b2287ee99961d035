/*
 * Keeps one shared registry of karaoke player packages, picks a handler for a spoken request and
 * launches it. initRegistry fills three collections together: an ordered package list, a map from
 * package to display label, and a map from package to KtvAppHandler. A package can be in the list
 * and the label map without a handler when its app is not installed. openByRawName calls
 * resolveApp, which tries a keyword match, then the saved default package, then the first
 * installed package in list order. getInstance must come first, and initRegistry or init must run
 * before openByRawName can find any handler.
 */
package app.ktv;

import android.content.Context;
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
import com.android.ktv.ShinektvFactory;
import com.android.ktv.SingtagFactory;
import com.android.ktv.TencentKtvFactory;
import com.android.ktv.YcTvFactory;
import com.sellator.aispeech.analyze.live.utils.AppInstallChecker;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.superuser.AppTypeInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;
import com.sellator.aispeech.utils.SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class KtvAppRegistry {
  private static String TAG = "KtvControllerBase";
  private static KtvAppRegistry instance = null;
  private Context context;
  private String customerId = null;
  /**
   * True when this app's own version code is at least 14306. When true, each block in initRegistry
   * and registerNewApp builds a handler only for an installed package; when false, it builds one
   * for every listed package.
   */
  private boolean versionOk = false;
  private KtvAppHandler currentApp;
  /**
   * Read from preferences in initRegistry only when the key exists; otherwise it stays false after
   * the reset there.
   */
  private boolean ktvFirst;
  /**
   * Candidate packages that findDefaultApp scans in order when no default package is saved.
   */
  private volatile ArrayList appOrder;
  /**
   * Package to KtvAppHandler. It has entries only for packages whose handler was built, so a
   * lookup can return null for a listed package.
   */
  private HashMap appMap;
  /**
   * Ordered package list. Its order decides which package findInstalledApp returns and the order
   * of getAppList's result.
   */
  private ArrayList appList;
  /**
   * Package to display label. An empty label means getAppList shows the package only when it is
   * installed.
   */
  private HashMap appLabels;
  /**
   * Comma-separated packages that initRegistry registers when the country code is tw.
   */
  private String defaultPackages = "com.apple.android.music,com.sony.songpal";

  /**
   * All collections start empty, so resolveApp finds nothing until initRegistry runs.
   */
  private KtvAppRegistry(Context context) {
    this.context = context;
    currentApp = null;
    ktvFirst = false;
    appOrder = new ArrayList();
    appMap = new HashMap();
    appList = new ArrayList();
    appLabels = new HashMap();
    if (BaseUtils.getPackageVersionCode(context, context.getPackageName()) >= 14306) {
      versionOk = true;
    }
  }

  /**
   * Uses the saved default package, falling back to AppTypeInfo.DEFAULT_PACKAGE_KTV, or else the
   * first installed entry of appOrder. It returns null unless the chosen package is installed, so
   * a saved default that was since uninstalled sends resolveApp on to findInstalledApp.
   */
  private String findDefaultApp() {
    SharedPrefsCtl ctl = new SharedPrefsCtl("com.sellator.aispeech.setting");
    String pack = ctl.load(this.context, "defaultPackageKtv", AppTypeInfo.DEFAULT_PACKAGE_KTV);
    if (TextUtils.isEmpty(pack) && appOrder != null) {
      for (int i = 0; i < appOrder.size(); i++) {
        String check = (String) appOrder.get(i);
        if (AppInstallChecker.isInstalled(this.context, check)) {
          pack = check;
          break;
        }
      }
    }
    if (TextUtils.isEmpty(pack)) return null;
    if (AppInstallChecker.isInstalled(this.context, pack) == false) return null;
    return pack;
  }

  /**
   * Returns the first installed package in appList order, or null when the list is empty or
   * nothing in it is installed. A package moved to the front by prioritize is therefore tried
   * first.
   */
  private String findInstalledApp() {
    String ret = null;
    if (appList == null || appList.isEmpty()) return ret;
    for (int i = 0; i < appList.size(); i++) {
      String check = (String) appList.get(i);
      if (AppInstallChecker.isInstalled(this.context, check)) {
        ret = check;
        break;
      }
    }
    MyLog.d(TAG, "got installed:" + ret);
    return ret;
  }

  /**
   * Lazy singleton without synchronization. The context from the first call is kept, and contexts
   * passed later are ignored.
   */
  public static KtvAppRegistry getInstance(Context context) {
    if (KtvAppRegistry.instance == null) KtvAppRegistry.instance = new KtvAppRegistry(context);
    return KtvAppRegistry.instance;
  }

  /**
   * Chooses a handler in three stages: a keyword in key that overrides appPackage, the saved
   * default package, then the first installed package. It returns null for an empty key or when no
   * stage yields a package that has an entry in appMap.
   */
  private KtvAppHandler resolveApp(String appPackage, String key) {
    if (TextUtils.isEmpty(key)) return null;
    String pack = appPackage;
    // Branches are tested in order, so a key containing two app names takes the earlier branch.
    if (key.contains("咪咕爱唱")) {
      pack = "com.iflytek.aichang.tv";
    } else if (key.contains("全民K歌") || key.contains("全民k歌")) {
      pack = "com.tencent.karaoketv";
    } else if (key.contains("金麦客") || key.contains("雷石K歌") || key.contains("雷石k歌")) {
      // Prefers the ott package when it has a handler. Otherwise it picks the box package, which
      // may also lack one and fall through to the defaults.
      if (appMap.get("cn.jmake.karaoke.box.ott") == null)
        pack = "cn.jmake.karaoke.box";
      else
        pack = "cn.jmake.karaoke.box.ott";
    } else if (key.contains("想唱就唱")) {
      pack = "com.origjoy.local.ktv";
    } else if ((key.contains("唱") || key.contains("K歌") || key.contains("k歌"))
        && !key.contains("我要")) {
      if (key.contains("我想")) {
      }
    }

    KtvAppHandler app = null;
    // A missing package gives null from appMap. The catch only guards the cast.
    try {
      if (TextUtils.isEmpty(pack) == false) app = (KtvAppHandler) appMap.get(pack);
    } catch (Exception e) {
    }
    if (app != null) return app;
    if (TextUtils.isEmpty(key)) return null;
    // Reached when neither the keyword nor appPackage led to a handler. For example, a key naming
    // an app that has no handler still opens the saved default if that app is installed.
    pack = findDefaultApp();
    if (TextUtils.isEmpty(pack) == true) pack = findInstalledApp();
    try {
      if (TextUtils.isEmpty(pack) == false)
        app = (KtvAppHandler) appMap.get(pack);
      else
        app = null;
    } catch (Exception e) {
    }
    return app;
  }

  /**
   * For each of three customer ids, moves one package to the front of appList. Removing before
   * add(0) keeps a single copy. For 080300, com.yc.tvwn moves from last place to index 0. Any
   * other id leaves the order unchanged.
   */
  private void prioritize(String custmomer) {
    if (TextUtils.isEmpty(custmomer)) return;
    if (custmomer.equals("080142")) {
      appList.remove("kugou.haiyin.vod.tv");
      appList.add(0, "kugou.haiyin.vod.tv");
    }

    if (custmomer.equals("080211")) {
      appList.remove("com.singtagbox.tvktv");
      appList.add(0, "com.singtagbox.tvktv");
    }
    if (custmomer.equals("080300")) {
      appList.remove("com.yc.tvwn");
      appList.add(0, "com.yc.tvwn");
    }
  }

  /**
   * Exact-match scan of appList. It reports only whether the package is listed, not whether it has
   * a handler or is installed.
   */
  public boolean isRegistered(String pack) {
    if (TextUtils.isEmpty(pack)) return false;
    if (appList == null) return false;
    try {
      for (int i = 0; i < appList.size(); i++) {
        String app = (String) appList.get(i);
        if (!TextUtils.isEmpty(app) && app.equals(pack)) return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return false;
  }

  /**
   * Builds a new list in appList order. It holds every installed package and, unless the
   * installed-only setting is on, each uninstalled package with a non-empty label. An uninstalled
   * package with an empty label is never included.
   */
  public ArrayList getAppList() {
    MyLog.d(TAG, "getAppList");
    boolean skipNotInstalled = BaseUtils.showInstalledAppOnly(this.context);
    ArrayList installedAppList = new ArrayList();
    for (int i = 0; i < appList.size(); i++) {
      String appPackage = (String) appList.get(i);
      if (AppInstallChecker.isInstalled(this.context, appPackage)
          || (!TextUtils.isEmpty((String) appLabels.get(appPackage))
              && skipNotInstalled == false)) {
        installedAppList.add(appPackage);
      }
    }
    return installedAppList;
  }

  /**
   * Returns the registry's own label map rather than a copy, so changes a caller makes show up in
   * getAppList.
   */
  public HashMap getAppListMap() {
    MyLog.d(TAG, "getAppListMap");
    return appLabels;
  }

  public boolean isKtvFirst() {
    return ktvFirst;
  }

  /**
   * Passes no country code, so the packages in defaultPackages are not added.
   */
  public void init(Context context, String customerId) {
    initRegistry(context, customerId, null);
  }

  /**
   * Rebuilds all collections from scratch, which drops packages added earlier through
   * registerNewApp. Each block below builds a handler only when versionOk is false or the package
   * is installed. Every block adds its package to appList and appLabels either way.
   */
  public void initRegistry(Context context, String customerId, String countryCode) {
    ktvFirst = false;
    appOrder = new ArrayList();
    appMap = new HashMap();
    appList = new ArrayList();
    appLabels = new HashMap();
    SharedPrefsCtl ctl = new SharedPrefsCtl("com.sellator.aispeech.setting");

    if (ctl.contains(this.context, "ktvFirst"))
      ktvFirst = ctl.load(this.context, "ktvFirst", false);
    MyLog.d(TAG, "ktvFirst," + ktvFirst);

    // An empty customer id falls back to the channel ID, which prioritize then compares against
    // its three ids.
    if (TextUtils.isEmpty(customerId)) {
      customerId = BaseUtils.getChannelID(this.context);
    }

    KtvAppHandler backend = null;

    // Tencent KTV
    if (versionOk && !AppInstallChecker.isInstalled(context, "com.tencent.karaoketv")) {
      // skip
    } else {
      backend = new TencentKtvFactory().create(this.context);
      appMap.put("com.tencent.karaoketv", backend);
    }
    appList.add("com.tencent.karaoketv");
    appLabels.put("com.tencent.karaoketv", "全民K歌[TV]");

    // Changba
    if (versionOk && !AppInstallChecker.isInstalled(context, "com.changba.sd")) {
    } else {
      backend = new ChangbaFactory().create(this.context);
      appMap.put("com.changba.sd", backend);
    }
    appList.add("com.changba.sd");
    appLabels.put("com.changba.sd", "唱吧[TV]");

    // Kuaichang
    if (versionOk && !AppInstallChecker.isInstalled(context, "com.boosoo.kcktv")) {
    } else {
      backend = new BoosooFactory().create(this.context);
      appMap.put("com.boosoo.kcktv", backend);
    }
    appList.add("com.boosoo.kcktv");
    appLabels.put("com.boosoo.kcktv", "快唱K歌[TV]");

    // Aichang
    if (versionOk && !AppInstallChecker.isInstalled(context, "com.iflytek.aichang.tv")) {
    } else {
      backend = new AichangFactory().create(this.context);
      appMap.put("com.iflytek.aichang.tv", backend);
    }
    appList.add("com.iflytek.aichang.tv");
    appLabels.put("com.iflytek.aichang.tv", "咪咕爱唱[TV]");

    // Jmake
    if (versionOk && !AppInstallChecker.isInstalled(context, "com.jmake.karaoke")) {
    } else {
      backend = new JmakeFactory().create(this.context);
      // One factory serves three packages, so setPackage tells the handlers apart.
      backend.setPackage("com.jmake.karaoke");
      appMap.put("com.jmake.karaoke", backend);
    }
    appList.add("com.jmake.karaoke");
    appLabels.put("com.jmake.karaoke", "");

    if (versionOk && !AppInstallChecker.isInstalled(context, "cn.jmake.karaoke.box.ott")) {
    } else {
      backend = new JmakeFactory().create(this.context);
      backend.setPackage("cn.jmake.karaoke.box.ott");
      appMap.put("cn.jmake.karaoke.box.ott", backend);
    }
    // Inserted at the front instead of appended, so it leads every package added before it. It
    // drops to second place only if prioritize later moves another package to index 0.
    appList.add(0, "cn.jmake.karaoke.box.ott");
    appLabels.put("cn.jmake.karaoke.box.ott", "雷石K歌");

    // Jmake generic
    if (versionOk && !AppInstallChecker.isInstalled(context, "cn.jmake.karaoke.box")) {
    } else {
      backend = new JmakeFactory().create(this.context);
      backend.setPackage("cn.jmake.karaoke.box");
      appMap.put("cn.jmake.karaoke.box", backend);
    }
    appList.add("cn.jmake.karaoke.box");
    appLabels.put("cn.jmake.karaoke.box", "雷石K歌[TV]");

    // Thunder
    if (versionOk && !AppInstallChecker.isInstalled(context, "com.thunder.ktvplayer")) {
    } else {
      // The same factory serves four packages here, each set by setPackage.
      backend = new DesktopLauncherFactory().create(this.context);
      backend.setPackage("com.thunder.ktvplayer");
      appMap.put("com.thunder.ktvplayer", backend);
    }
    appList.add("com.thunder.ktvplayer");
    appLabels.put("com.thunder.ktvplayer", "");

    if (versionOk && !AppInstallChecker.isInstalled(context, "com.huiaichang.sdm.desktop")) {
    } else {
      backend = new DesktopLauncherFactory().create(this.context);
      backend.setPackage("com.huiaichang.sdm.desktop");
      appMap.put("com.huiaichang.sdm.desktop", backend);
    }
    appList.add("com.huiaichang.sdm.desktop");
    appLabels.put("com.huiaichang.sdm.desktop", "");

    if (versionOk && !AppInstallChecker.isInstalled(context, "com.huiaichang.sdmpro.desktop")) {
    } else {
      backend = new DesktopLauncherFactory().create(this.context);
      backend.setPackage("com.huiaichang.sdmpro.desktop");
      appMap.put("com.huiaichang.sdmpro.desktop", backend);
    }
    appList.add("com.huiaichang.sdmpro.desktop");
    appLabels.put("com.huiaichang.sdmpro.desktop", "");

    if (versionOk && !AppInstallChecker.isInstalled(context, "com.huiaichang.sdmhome.desktop")) {
    } else {
      backend = new DesktopLauncherFactory().create(this.context);
      backend.setPackage("com.huiaichang.sdmhome.desktop");
      appMap.put("com.huiaichang.sdmhome.desktop", backend);
    }
    appList.add("com.huiaichang.sdmhome.desktop");
    appLabels.put("com.huiaichang.sdmhome.desktop", "");

    // Dangbei
    if (versionOk && !AppInstallChecker.isInstalled(context, "com.dangbei.dbmusic")) {
    } else {
      backend = new DangbeiFactory().create(this.context);
      appMap.put("com.dangbei.dbmusic", backend);
    }
    appList.add("com.dangbei.dbmusic");
    appLabels.put("com.dangbei.dbmusic", "当贝酷狗音乐[TV]");

    if (versionOk && !AppInstallChecker.isInstalled(context, "com.changxiang.ktv")) {
    } else {
      backend = new ChangxiangFactory().create(this.context);
      appMap.put("com.changxiang.ktv", backend);
      // These setters run after the put. The map holds the same object, so the settings still
      // apply to the stored handler.
      backend.setPackage("com.changxiang.ktv");
      backend.setMainActivity("com.changxiang.ktv");
      backend.setFlag(true);
    }
    appList.add("com.changxiang.ktv");
    appLabels.put("com.changxiang.ktv", "唱享K歌");

    if (versionOk && !AppInstallChecker.isInstalled(context, "cn.booslink.kg")) {
    } else {
      backend = new BooslinkFactory().create(this.context);
      appMap.put("cn.booslink.kg", backend);
    }
    appList.add("cn.booslink.kg");
    appLabels.put("cn.booslink.kg", "");

    // generic
    if (versionOk && !AppInstallChecker.isInstalled(context, "com.origjoy.local.ktv")) {
    } else {
      backend = new HaiyinHuashengFactory().create(this.context);
      appMap.put("com.origjoy.local.ktv", backend);
    }
    appList.add("com.origjoy.local.ktv");
    appLabels.put("com.origjoy.local.ktv", "想唱就唱");

    if (versionOk && !AppInstallChecker.isInstalled(context, "kugou.haiyin.vod.tv")) {
    } else {
      backend = new HaiyinHuashengFactory().create(this.context);
      backend.setPackage("kugou.haiyin.vod.tv");
      appMap.put("kugou.haiyin.vod.tv", backend);
    }
    appList.add("kugou.haiyin.vod.tv");
    appLabels.put("kugou.haiyin.vod.tv", "和音K歌");

    if (versionOk && !AppInstallChecker.isInstalled(context, "com.huasheng.vod.tv.hd")) {
    } else {
      backend = new HaiyinHuashengFactory().create(this.context);
      backend.setPackage("com.huasheng.vod.tv.hd");
      appMap.put("com.huasheng.vod.tv.hd", backend);
    }
    appList.add("com.huasheng.vod.tv.hd");
    appLabels.put("com.huasheng.vod.tv.hd", "");

    // registerNewApp applies the same installed rule, gives the package a generic handler and
    // appends it.
    registerNewApp("com.baosheng.ktv", null);
    registerNewApp("com.player.boxplayer.karaok", null);
    registerNewApp("com.yc.tv", null);
    registerNewApp("com.star.star_client", null);

    if (versionOk && !AppInstallChecker.isInstalled(context, "com.singtagbox.tvktv")) {
    } else {
      backend = new SingtagFactory().create(this.context);
      appMap.put("com.singtagbox.tvktv", backend);
    }
    appList.add("com.singtagbox.tvktv");
    appLabels.put("com.singtagbox.tvktv", "");

    if (versionOk && !AppInstallChecker.isInstalled(context, "com.cxys.imi.ktv")) {
    } else {
      backend = new ImiKtvFactory().create(this.context);
      appMap.put("com.cxys.imi.ktv", backend);
    }
    appList.add("com.cxys.imi.ktv");
    appLabels.put("com.cxys.imi.ktv", "");

    if (versionOk && !AppInstallChecker.isInstalled(context, "com.shinektv.vod")) {
    } else {
      backend = new ShinektvFactory().create(this.context);
      appMap.put("com.shinektv.vod", backend);
    }
    appList.add("com.shinektv.vod");
    appLabels.put("com.shinektv.vod", "");

    registerNewApp("com.tvata.smarttv.ktv", null);
    registerNewApp("com.tvata.smartv.ktv", null);

    if (versionOk && !AppInstallChecker.isInstalled(this.context, "com.yc.tvwn")) {
    } else {
      backend = new YcTvFactory().create(this.context);
      appMap.put("com.yc.tvwn", backend);
    }
    appList.add("com.yc.tvwn");
    appLabels.put("com.yc.tvwn", "");

    // Runs after every package is listed, so its remove and add(0) act on entries that exist. A
    // failure here is only logged.
    try {
      prioritize(customerId);
    } catch (Exception e) {
      MyLog.d(TAG, e.getMessage());
    }

    // add extra supported app switch
    if (!TextUtils.isEmpty(countryCode)) {
      if (countryCode.equalsIgnoreCase("tw")) {
        String[] apps = defaultPackages.split(",");
        for (int i = 0; i < apps.length; i++) registerNewApp(apps[i], null);
      }
    }
  }

  /**
   * Resolves a handler and stores it in currentApp for openHomePage. When pack is not in appList
   * and the handler's app needs launching and is present, it opens the app and sleeps for
   * getWaitTime but at least 1000 ms: 300 gives 1000 ms, 2500 gives 2500 ms. It then sends the key
   * with openRaw.
   */
  public boolean openByRawName(String pack, String key) {
    MyLog.d(TAG, "openByRawName:" + key);
    currentApp = resolveApp(pack, key);
    if (currentApp != null) {
      if (isRegistered(pack) == false) {
        try {
          if (currentApp.needsLaunch()
              && currentApp.hasApp(currentApp.getPackage())) {
            currentApp.open();
            long waitTime = currentApp.getWaitTime();
            Thread.sleep(waitTime < 1000 ? 1000 : waitTime);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      return currentApp.openRaw(key);
    }
    // No handler was found: plays a spoken prompt in Chinese or English and reports false.
    if (BaseUtils.isZh(this.context)) {
      SystemUtils.sendAudioFileToSynthesizerService(
          this.context, "vf_no_ktv_tv_available_cn.mp3");
    } else {
      SystemUtils.sendAudioFileToSynthesizerService(
          this.context, "vf_no_ktv_tv_available_en.mp3");
    }
    return false;
  }

  /**
   * Works on the handler chosen by the last openByRawName, and returns false if that call resolved
   * none.
   */
  public boolean openHomePage(String src) {
    if (currentApp != null) return currentApp.openHome(src);
    return false;
  }

  /**
   * Adds a package with a generic handler that uses appInfo as its main activity, under the same
   * installed rule as initRegistry. A package already in appList returns true with nothing
   * changed.
   */
  public boolean registerNewApp(String pack, String appInfo) {
    MyLog.d(
        TAG,
        "register new app: **" + pack.substring(pack.length() * 2 / 3));
    if (TextUtils.isEmpty(pack)) return false;

    for (int i = 0; i < appList.size(); i++) {
      String app = (String) appList.get(i);
      if (app.equals(pack)) {
        MyLog.d(TAG, "this package has been registered");
        return true;
      }
    }

    KtvAppHandler backend = null;
    if (versionOk && !AppInstallChecker.isInstalled(context, pack)) {
    } else {
      backend = new GenericKtvFactory().create(this.context);
      appMap.put(pack, backend);
      backend.setPackage(pack);
      backend.setMainActivity(appInfo);
    }
    // The empty label means getAppList lists this package only when it is installed.
    appList.add(pack);
    appLabels.put(pack, "");
    return true;
  }

  public void setCustomerId(String customerId) {
    this.customerId = customerId;
  }

  public void setKtvFirst(boolean ktvFirst) {
    this.ktvFirst = ktvFirst;
  }

  /**
   * Removes the package from all three collections and returns true even when it was not
   * registered. currentApp keeps any handler it already held.
   */
  public boolean unregisterApp(String pack) {
    MyLog.d(TAG, "unregister app:" + pack);
    if (TextUtils.isEmpty(pack)) return false;
    try {
      appMap.remove(pack);
      appList.remove(pack);
      appLabels.remove(pack);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }
}
