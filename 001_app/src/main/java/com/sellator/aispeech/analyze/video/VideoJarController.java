package com.sellator.aispeech.analyze.video;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.sellator.aispeech.authorize.CustomerController;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;

import app.device.FeatureFlags;
import app.device.SystemIntents;
import tracker.ForegroundActivityTracker;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class VideoJarController extends AIVideoBase {
    private static String TAG = "VideoController";
    private static VideoJarController instance;
    private Context context;
    private boolean enabled = true;
    private boolean jarReady = false;
    DexClassLoader dexLoader = null;
    private Class remoteClass = null;
    private Object remoteInstance = null;

    private VideoJarController(Context c) {
        context = c;
        this.scheduleLoad();
    }

    public static VideoJarController getInstance(Context context) {
        if (instance == null) {
            instance = new VideoJarController(context);
        }
        return instance;
    }

    private void scheduleLoad() {
        try {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!loadJar(null)) {
                        reportCustomer();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportCustomer() {
        String customer = CustomerController.getInstance(context).getCustomerId();

        VideoControllerManager.getInstance(context).setPendingQuery(customer);
        if (FeatureFlags.enabled) {
            VideoControllerManager.getInstance(context).initWithRegion(context, customer, "tw");
        } else {
            VideoControllerManager.getInstance(context).init(context, customer);
        }
    }

    private boolean loadJar(String reason) {
        String srcPath = "sharjeckvideo.jar";
        if (!enabled) {
            return false;
        }
        try {
            String path = context.getFilesDir().getAbsolutePath() + "/video";
            File outDir = new File(path);
            if (!outDir.exists()) {
                outDir.mkdirs();
            }
            if (!TextUtils.isEmpty(reason)) {
                SystemIntents.copyFileIfChanged(context, srcPath, outDir.getAbsolutePath() + File.separator, reason);
                Thread.sleep(1000);
            } else {
                // The jar ships in the app's assets; it is copied when its size changed.
                SystemIntents.copyAssetFile(context, srcPath, outDir.getAbsolutePath() + File.separator, false);
            }
            path = outDir.getAbsolutePath() + File.separator + srcPath;
            int count = 0;
            while (!BaseUtils.checkFileIsExist(path)) {
                Thread.sleep(500);
                if (++count > 40) {
                    MyLog.e(TAG, "jar init error!");
                    return false;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                BaseUtils.setFileReadOnly(path);
            }
            // 第一个参数为jar包路径，第二个参数为优化后的dex存放路径，null代表默认，第三个参数为lib路径，第四个是父加载器
            dexLoader = new DexClassLoader(path,
                    outDir.getAbsolutePath(),
                    null,
                    context.getClassLoader());

            try {
                remoteClass = dexLoader.loadClass("com.sellator.aispeech.analyze.video.VideoControllerBase");
                remoteInstance = remoteClass.getMethod("getInstance", Context.class).invoke(null, context);
                int version = (int)remoteClass.getMethod("getVersion").invoke(remoteInstance);
                MyLog.d(TAG, "model version:" + version);

                int minAISdkVersion = (int)remoteClass.getMethod("getMinAISdk").invoke(remoteInstance);
                MyLog.d(TAG, "model need min ai sdk:" + minAISdkVersion);

                remoteClass.getMethod("setCustomerID", String.class).invoke(remoteInstance, CustomerController.getInstance(context).getCustomerId());
                remoteClass.getMethod("initTask").invoke(remoteInstance);
                jarReady = true;
                return true;
            } catch(Exception e){
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        remoteClass = null;
        return false;
    }

    @Override
    public boolean checkCategory(Context context, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            if (pkg.equals("com.yby.v10.chaoneng")
                    || pkg.equals("com.yby.v10.mercury.tv")
                    || pkg.equals("com.yby.v10.shark")
                    || pkg.equals("com.yby.v11.chaoneng")
                    || pkg.equals("com.yby.v11.mercury.tv")
                    || pkg.equals("com.yby.v11.shark")) {
                String name = ForegroundActivityTracker.getInstance().getTopActivity(this.context);
                if (TextUtils.isEmpty(name)) {
                    return !FeatureFlags.active;
                } else if (name.contains("com.moon.android.newhome.NewHomeV10Activity")
                        || name.contains("com.moon.android.newhome.NewSecondStarActivity")
                        || name.contains("com.moon.android.player.BaseVideoViewActivity")
                        || name.contains("com.moon.android.player.BaseVideoViewActivity14")
                        || name.contains("com.moon.android.activity.CollectActivity")
                        || name.contains("com.moon.android.activity.Search_OnlineSpeechActivity")
                        || name.contains("com.moon.android.newhome.NewSearchActivity")
                        || name.contains("VodActivity")) {
                    return true;
                } else if (name.contains("com.live")
                        || name.contains("com.playback")
                        || name.contains("LiveActivity")
                        || name.contains("NullActivity")
                        || FeatureFlags.active) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            return (Boolean) remoteClass.getMethod("checkCategory", Context.class, String.class).invoke(remoteInstance, context, pkg);
        } catch (Exception e) {
            return VideoControllerManager.getInstance(this.context).isRegistered(context, pkg);
        }
    }

    public boolean isJarReady() {
        MyLog.d(TAG, "jar ready, " + jarReady);
        return jarReady;
    }

    public ArrayList getAppList() {
        try {
            return (ArrayList) remoteClass.getMethod("getAppList").invoke(remoteInstance);
        } catch (Exception e) {
            return VideoControllerManager.getInstance(this.context).getAppList();
        }
    }

    public HashMap getAppListMap() {
        try {
            return (HashMap) remoteClass.getMethod("getAppListMap").invoke(remoteInstance);
        } catch (Exception e) {
            return VideoControllerManager.getInstance(this.context).getAppListMap();
        }
    }

    public void openVideo() {
        MyLog.d(TAG, "openVideo");
        try {
            remoteClass.getMethod("openVideo").invoke(remoteInstance);
        } catch (Exception e) {
            VideoControllerManager.getInstance(this.context).prepareCurrentController();
        }
    }

    public boolean registerNewApp(String pkg, String name) {
        try {
            return (boolean) remoteClass.getMethod("registerNewApp", String.class, String.class).invoke(remoteInstance, pkg, name);
        } catch (Exception e) {
            return VideoControllerManager.getInstance(this.context).registerNewApp(pkg, name);
        }
    }

    public boolean restartLibrary(String category) {
        this.reloadLibrary("");
        return true;
    }

    public void reloadLibrary(final String customer) {
        MyLog.d(TAG, "reloadLibrary!!");
        dexLoader = null;
        remoteClass = null;
        remoteInstance = null;
        try {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        String oldDexFile = context.getFilesDir().getAbsolutePath() + "/video/sharjeckvideo.dex";
                        BaseUtils.deleteFile(oldDexFile);
                    } catch (Exception e) {
                        MyLog.d(TAG, "del old dex failed");
                    }
                    if (!loadJar(customer)) {
                        reportCustomer();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean searchByRawName(String pkg, String rawName) {
        rawName = rawName.toLowerCase();
        MyLog.d(TAG, "searchByRawName:" + rawName);
        try {
            return (boolean) remoteClass.getMethod("searchByRawName", String.class, String.class).invoke(remoteInstance, pkg, rawName);
        } catch (Exception e) {
            return VideoControllerManager.getInstance(this.context).searchByRawName(pkg, rawName);
        }
    }

    public boolean unregisterApp(String pkg) {
        try {
            return (boolean) remoteClass.getMethod("unregisterApp", String.class).invoke(remoteInstance, pkg);
        } catch (Exception e) {
            return VideoControllerManager.getInstance(this.context).unregisterApp(pkg);
        }
    }
}
