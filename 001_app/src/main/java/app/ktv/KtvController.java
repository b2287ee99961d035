/*
 * Runs karaoke-app requests either through a controller loaded at run time from a jar in the app's
 * files/ktv directory or through the local KtvAppRegistry. The constructor posts a task that tries
 * loadRemoteLibrary and, if that fails, configures the registry instead. Each forwarding method
 * calls the matching method on remoteInstance by reflection. On any exception, including the
 * NullPointerException raised while remoteClass is null, it falls back to the registry method.
 * reloadLibrary clears the loaded state and posts the same load-or-fallback sequence, so calls
 * made before that task runs go to the registry.
 */
package app.ktv;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import app.device.FeatureFlags;
import app.device.SystemIntents;

import com.sellator.aispeech.analyze.karaoke.AIKaraokeBase;
import com.sellator.aispeech.authorize.CustomerController;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class KtvController extends AIKaraokeBase {
  private static String TAG = "KtvController";
  private static KtvController instance = null;
  private Context context;
  /**
   * When false, loadRemoteLibrary returns false at once and only the registry is used.
   */
  private boolean enabled = true;
  /**
   * Set to true once the loaded controller has finished initTask.
   */
  private boolean initialized = false;

  /**
   * The first caller's context is kept, and creating the instance schedules the library load.
   */
  public static KtvController getInstance(Context context) {
    if (KtvController.instance == null) KtvController.instance = new KtvController(context);
    return KtvController.instance;
  }

  /**
   * These stay null until a load succeeds, and reloadLibrary resets them. A null remoteClass makes
   * every forwarding call throw and fall back.
   */
  DexClassLoader loader = null;
  private Class remoteClass = null;
  private Object remoteInstance = null;

  private KtvController(Context context) {
    this.context = context;
    scheduleInit();
  }

  /**
   * new Handler() binds to the calling thread's Looper, so the load runs later on that thread and
   * not inside getInstance. On a thread without a Looper the constructor throws, the error is
   * printed, and nothing is loaded or configured.
   */
  private void scheduleInit() {
    try {
      new Handler().post(new Runnable() {
          @Override
          public void run() {
            if (KtvController.this.loadRemoteLibrary(null) == true) return;
            KtvController.this.configureRegistry();
          }
        });
      return;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Hands the customer id to the registry and builds it. With FeatureFlags.enabled it passes
   * country code tw, so the extra packages are registered; otherwise it calls init with no country
   * code.
   */
  private void configureRegistry() {
    String customer = CustomerController.getInstance(this.context).getCustomerId();
    KtvAppRegistry.getInstance(this.context).setCustomerId(customer);
    if (FeatureFlags.enabled) {
      String area = "tw";
      KtvAppRegistry.getInstance(this.context).initRegistry(this.context, customer, area);
      return;
    }
    KtvAppRegistry.getInstance(this.context).init(this.context, customer);
  }

  /**
   * Copies the jar into files/ktv, waits for it and loads the controller class by name. It then
   * calls getInstance, getVersion, getMinAISdk, setCustomerID and initTask in that order. It
   * returns true only when all of them succeed; otherwise it clears remoteClass and returns false.
   */
  private boolean loadRemoteLibrary(String channelID) {
    if (this.enabled == false) return false;
    try {
      String dexPath = "sharjeckktv.jar";
      String dexOutputPath = this.context.getFilesDir().getAbsolutePath() + "/ktv";
      File dexOutputDir = new File(dexOutputPath);
      if (!dexOutputDir.exists()) dexOutputDir.mkdirs();
      // A non-empty channel copies with copyFileIfChanged keyed by that channel, then pauses 1 s.
      // A null or empty channel copies the jar from assets.
      if (!TextUtils.isEmpty(channelID)) {
        SystemIntents.copyFileIfChanged(
            this.context, dexPath, dexOutputDir.getAbsolutePath() + File.separator, channelID);
        Thread.sleep(1000L);
      } else {
        // The jar ships in the app's assets; it is copied when its size changed.
        SystemIntents.copyAssetFile(this.context, dexPath, dexOutputDir.getAbsolutePath() + File.separator, false);
      }
      String dexOutputFile = dexOutputDir.getAbsolutePath() + File.separator + dexPath;
      // wait for the jar to become available
      int retry = 0;
      while (BaseUtils.checkFileIsExist(dexOutputFile) == false) {
        Thread.sleep(500L);
        retry += 1;
        if (retry > 40) {
          MyLog.e(TAG, "jar init error!");
          return false;
        }
      }

      // From API level 34 on, a file loaded as code must be read-only or loading fails.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) BaseUtils.setFileReadOnly(dexOutputFile);
      // The app's class loader is the parent, so classes in the jar can resolve the app's own
      // types.
      loader = new DexClassLoader(
          dexOutputFile,
          dexOutputDir.getAbsolutePath(),
          null,
          this.context.getClassLoader());
      boolean result = true;
      try {
        remoteClass = loader.loadClass("com.sellator.aispeech.analyze.karaok.KaraokControllerBase");
        // getInstance is static, so the receiver is null.
        remoteInstance = (remoteClass.getMethod("getInstance", Context.class)).invoke(/* instance*/ null, this.context);
        // Both version numbers are only logged, and neither affects whether loading continues.
        int librarayVersion =
            (Integer) (remoteClass.getMethod("getVersion")).invoke(remoteInstance);
        MyLog.d(TAG, "model version:" + librarayVersion);
        librarayVersion =
            (Integer) (remoteClass.getMethod("getMinAISdk")).invoke(remoteInstance);
        MyLog.d(TAG, "model need min ai sdk:" + librarayVersion);
        String id = CustomerController.getInstance(this.context).getCustomerId();
        (remoteClass.getMethod("setCustomerID", new Class[] {String.class}))
            .invoke(remoteInstance, new String[] {id});
        (remoteClass.getMethod("initTask", new Class[] {})).invoke(remoteInstance, new String[] {});
        result = true;
        initialized = true;
        return result;
      } catch (Exception e) {
        e.printStackTrace();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Reached after any failure. remoteInstance may still be set, but the null remoteClass sends
    // the forwarding methods to the registry.
    remoteClass = null;
    return false;
  }

  @Override
  public boolean checkCategory(String aliasKey) {
    boolean isKaraoke = false;
    try {
      isKaraoke = (boolean) (remoteClass.getMethod("checkCategory", new Class[] {String.class}))
                      .invoke(remoteInstance, new String[] {aliasKey});
    } catch (Exception e) {
      return KtvAppRegistry.getInstance(this.context).isRegistered(aliasKey);
    }
    return isKaraoke;
  }

  public ArrayList getAppList() {
    ArrayList appList = null;
    try {
      appList =
          (ArrayList) (remoteClass.getMethod("getAppList")).invoke(remoteInstance, new String[] {});
    } catch (Exception e) {
      return KtvAppRegistry.getInstance(this.context).getAppList();
    }
    return appList;
  }

  public HashMap getAppListMap() {
    HashMap appList = null;
    try {
      appList =
          (HashMap) (remoteClass.getMethod("getAppListMap")).invoke(remoteInstance, new String[] {});
    } catch (Exception e) {
      return KtvAppRegistry.getInstance(this.context).getAppListMap();
    }
    return appList;
  }

  public boolean getPriority() {
    try {
      return (boolean) (remoteClass.getMethod("getPriority")).invoke(remoteInstance, new String[] {});
    } catch (Exception e) {
      return KtvAppRegistry.getInstance(this.context).isKtvFirst();
    }
  }

  /**
   * invoke wraps an exception thrown by the remote method, so that also lands in the catch and
   * goes to the registry.
   */
  public boolean openByRawName(String packageName, String searchKey) {
    try {
      return (boolean) (remoteClass.getMethod("openByRawName", new Class[] {String.class, String.class}))
                 .invoke(remoteInstance, new String[] {packageName, searchKey});
    } catch (Exception e) {
      return KtvAppRegistry.getInstance(this.context).openByRawName(packageName, searchKey);
    }
  }

  public boolean openHomePage(String packageName) {
    try {
      return (boolean) (remoteClass.getMethod("openHomePage", new Class[] {String.class}))
                 .invoke(remoteInstance, new String[] {packageName});
    } catch (Exception e) {
      return KtvAppRegistry.getInstance(this.context).openHomePage(packageName);
    }
  }

  public boolean registerNewApp(String packageName, String app) {
    try {
      return (boolean) (remoteClass.getMethod("registerNewApp", new Class[] {String.class, String.class}))
                 .invoke(remoteInstance, new String[] {packageName, app});
    } catch (Exception e) {
      return KtvAppRegistry.getInstance(this.context).registerNewApp(packageName, app);
    }
  }

  /**
   * para is ignored, and the empty channel makes the reload copy the jar from assets.
   */
  public boolean reloadDefault(String para) {
    reloadLibrary("");
    return true;
  }

  /**
   * The remote state is cleared at once, so calls fall back right away. The posted task deletes
   * any leftover .dex file in files/ktv before loading again, and this needs a Looper on the
   * calling thread just like scheduleInit.
   */
  public void reloadLibrary(String channel) {
    MyLog.d(TAG, "reloadLibrary!!");
    loader = null;
    remoteClass = null;
    remoteInstance = null;
    try {
      new Handler().post(new Runnable() {
          @Override
          public void run() {
            try {
              String dexOutputPath = context.getFilesDir().getAbsolutePath() + "/ktv/";
              BaseUtils.deleteFile(dexOutputPath + "sharjeckktv.dex");
            } catch (Exception e) {
              MyLog.d(TAG, "del old dex failed");
            }
            if (KtvController.this.loadRemoteLibrary(channel) == true) return;
            KtvController.this.configureRegistry();
          }
        });
      return;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The remote method returns nothing, so only an exception switches the setting to the registry's
   * ktvFirst.
   */
  public void setPriority(boolean priority) {
    try {
      (remoteClass.getMethod("setPriority", new Class[] {boolean.class}))
          .invoke(remoteInstance, new Boolean[] {priority});
    } catch (Exception e) {
      KtvAppRegistry.getInstance(this.context).setKtvFirst(priority);
    }
  }

  public boolean unregisterApp(String pack) {
    try {
      return (boolean) (remoteClass.getMethod("unregisterApp", new Class[] {String.class}))
                 .invoke(remoteInstance, new String[] {pack});
    } catch (Exception e) {
      return KtvAppRegistry.getInstance(this.context).unregisterApp(pack);
    }
  }
}
