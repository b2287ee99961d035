package app.music.control;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import app.device.FeatureFlags;
import app.device.SystemIntents;

import com.sellator.aispeech.authorize.CustomerController;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The music analyzer: loads the music plug-in (MusicControllerBase from sharjeckmusic.jar) and
 * passes each call to it; while it is not loaded, MusicControllerManager answers.
 */
public class MusicAnalyzer {
  private static String TAG = "MusicAnalyzer";
  private static final String JAR_NAME = "sharjeckmusic.jar";
  private static MusicAnalyzer instance = null;
  private Context context;

  public static MusicAnalyzer getInstance(Context context) {
    if (MusicAnalyzer.instance == null) MusicAnalyzer.instance = new MusicAnalyzer(context);
    return MusicAnalyzer.instance;
  }

  private DexClassLoader loader = null;
  private Class remoteClass = null;
  private Object remoteInstance = null;

  private MusicAnalyzer(Context context) {
    this.context = context;
    reloadLibrary(null);
  }

  private void configureManager() {
    String customer = CustomerController.getInstance(this.context).getCustomerId();
    MusicControllerManager.getInstance(this.context).setChannel(customer);
    if (FeatureFlags.enabled) {
      MusicControllerManager.getInstance(this.context).initApps(this.context, customer, "tw");
      return;
    }
    MusicControllerManager.getInstance(this.context).init(this.context, customer);
  }

  /** channelID: a folder holding a newer jar, or empty for the jar in the app's assets. */
  private boolean loadRemoteLibrary(String channelID) {
    try {
      File dexOutputDir = new File(this.context.getFilesDir().getAbsolutePath() + "/music");
      if (!dexOutputDir.exists()) dexOutputDir.mkdirs();
      String dir = dexOutputDir.getAbsolutePath() + File.separator;
      if (!TextUtils.isEmpty(channelID)) {
        SystemIntents.copyFileIfChanged(this.context, JAR_NAME, dir, channelID);
      } else {
        SystemIntents.copyAssetFile(this.context, JAR_NAME, dir, false);
      }
      String dexOutputFile = dir + JAR_NAME;
      if (!BaseUtils.checkFileIsExist(dexOutputFile)) {
        MyLog.e(TAG, "jar init error!");
        return false;
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) BaseUtils.setFileReadOnly(dexOutputFile);
      loader = new DexClassLoader(
          dexOutputFile, dexOutputDir.getAbsolutePath(), null, this.context.getClassLoader());
      Class cls = loader.loadClass("com.sellator.aispeech.analyze.music.MusicControllerBase");
      Object obj = cls.getMethod("getInstance", Context.class).invoke(null, this.context);
      MyLog.d(TAG, "model version:" + cls.getMethod("getVersion").invoke(obj));
      MyLog.d(TAG, "model need min ai sdk:" + cls.getMethod("getMinAISdk").invoke(obj));
      String id = CustomerController.getInstance(this.context).getCustomerId();
      cls.getMethod("setCustomerID", String.class).invoke(obj, id);
      cls.getMethod("initTask").invoke(obj);
      remoteInstance = obj;
      remoteClass = cls;
      return true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    remoteClass = null;
    return false;
  }

  public boolean checkCategory(String pkg) {
    try {
      return (boolean) remoteClass.getMethod("checkCategory", String.class).invoke(remoteInstance, pkg);
    } catch (Exception e) {
      return MusicControllerManager.getInstance(this.context).containsPackage(pkg);
    }
  }

  /** The spoken text for the music apps: the named, the foreground, the default or the first installed one. */
  public boolean analyzeAsr(String topApp, String text) {
    if (TextUtils.isEmpty(text)) return false;
    try {
      return (boolean) remoteClass.getMethod("openByRawName", String.class, String.class)
          .invoke(remoteInstance, topApp, text.trim());
    } catch (Exception e) {
      return MusicControllerManager.getInstance(this.context).openApp(topApp, text.trim());
    }
  }

  public ArrayList getPackageNames() {
    try {
      return (ArrayList) remoteClass.getMethod("getAppList").invoke(remoteInstance);
    } catch (Exception e) {
      return MusicControllerManager.getInstance(this.context).getAppList();
    }
  }

  public HashMap getAppNameMap() {
    try {
      return (HashMap) remoteClass.getMethod("getAppListMap").invoke(remoteInstance);
    } catch (Exception e) {
      return MusicControllerManager.getInstance(this.context).getAppListMap();
    }
  }

  /** A music package changed: the plug-in and the lists are loaded again. */
  public void reload(String pkg) {
    reloadLibrary("");
  }

  public void reloadLibrary(final String channel) {
    MyLog.d(TAG, "reloadLibrary!!");
    loader = null;
    remoteClass = null;
    remoteInstance = null;
    // Loaded on the caller's Looper, so that requests queue behind it, as KtvController does.
    try {
      new Handler().post(new Runnable() {
          @Override
          public void run() {
            if (loadRemoteLibrary(channel)) return;
            configureManager();
          }
        });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
