package com.sellator.aispeech.analyze.live;

import android.content.Context;
import android.os.Handler;
import android.os.Build;

import com.sellator.aispeech.authorize.CustomerController;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;

import app.device.FeatureFlags;
import app.device.SystemIntents;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The live-TV analyzer. It loads the live plug-in (LiveControllerBase from sharjecklive.jar) and
 * passes each call to it by reflection; when the jar cannot be loaded, or a call fails, the in-app
 * LiveAppManager answers instead.
 */
public class DynamicLiveController {
    private static String TAG = "DynamicLiveController";
    private static final String JAR_NAME = "sharjecklive.jar";
    private static DynamicLiveController instance = null;
    private Context context;
    DexClassLoader loader = null;
    private Class remoteClass = null;
    private Object remoteInstance = null;

    private DynamicLiveController(Context context) {
        this.context = context;
        scheduleLoad();
    }

    public static DynamicLiveController getInstance(Context context) {
        if (instance == null) {
            instance = new DynamicLiveController(context);
        }
        return instance;
    }

    private void scheduleLoad() {
        try {
            // Loaded on the caller's Looper, so that requests queue behind it, as VideoJarController does.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (!loadJar()) {
                        initFallback();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initFallback() {
        String customer = CustomerController.getInstance(this.context).getCustomerId();
        if (FeatureFlags.enabled) {
            LiveAppManager.getInstance(this.context).initializeWithChannel(this.context, customer, "tw");
        } else {
            LiveAppManager.getInstance(this.context).initialize(this.context, customer);
        }
    }

    private boolean loadJar() {
        try {
            File dir = new File(this.context.getFilesDir().getAbsolutePath() + "/live");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The build ships the jar in the app's assets; it is copied when its size changed.
            SystemIntents.copyAssetFile(this.context, JAR_NAME, dir.getAbsolutePath() + File.separator, false);
            String path = dir.getAbsolutePath() + File.separator + JAR_NAME;
            if (!BaseUtils.checkFileIsExist(path)) {
                MyLog.e(TAG, "jar init error!");
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                BaseUtils.setFileReadOnly(path);
            }
            loader = new DexClassLoader(path, dir.getAbsolutePath(), null, this.context.getClassLoader());
            remoteClass = loader.loadClass("com.sellator.aispeech.analyze.live.LiveControllerBase");
            remoteInstance = remoteClass.getMethod("getInstance", Context.class).invoke(null, this.context);
            MyLog.d(TAG, "model version:" + remoteClass.getMethod("getVersion").invoke(remoteInstance));
            MyLog.d(TAG, "model need min ai sdk:" + remoteClass.getMethod("getMinAISdk").invoke(remoteInstance));
            remoteClass.getMethod("setCustomerID", String.class)
                    .invoke(remoteInstance, CustomerController.getInstance(this.context).getCustomerId());
            remoteClass.getMethod("initTask").invoke(remoteInstance);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        remoteClass = null;
        remoteInstance = null;
        return false;
    }

    public boolean checkCategory(String pkg) {
        try {
            return (Boolean) remoteClass.getMethod("checkCategory", String.class).invoke(remoteInstance, pkg);
        } catch (Exception e) {
            return LiveAppManager.getInstance(this.context).isRegistered(pkg);
        }
    }

    public boolean analyzeAsr(String topApp, HashMap keyword, String text) {
        try {
            return (Boolean) remoteClass.getMethod("openByChannelName", String.class, HashMap.class, String.class)
                    .invoke(remoteInstance, topApp, keyword, text);
        } catch (Exception e) {
            return LiveAppManager.getInstance(this.context).openChannelFromMap(topApp, keyword, text);
        }
    }

    public ArrayList getPackageNames() {
        try {
            return (ArrayList) remoteClass.getMethod("getAppList").invoke(remoteInstance);
        } catch (Exception e) {
            return LiveAppManager.getInstance(this.context).getInstalledAppList();
        }
    }

    public HashMap getAppNameMap() {
        try {
            return (HashMap) remoteClass.getMethod("getAppListMap").invoke(remoteInstance);
        } catch (Exception e) {
            return LiveAppManager.getInstance(this.context).getAppNameMap();
        }
    }

    public boolean reload(String pkg) {
        reloadLibrary("");
        return true;
    }

    public void reloadLibrary(String channel) {
        MyLog.d(TAG, "reloadLibrary!!");
        loader = null;
        remoteClass = null;
        remoteInstance = null;
        BaseUtils.deleteFile(this.context.getFilesDir().getAbsolutePath() + "/live/sharjecklive.dex");
        scheduleLoad();
    }
}
