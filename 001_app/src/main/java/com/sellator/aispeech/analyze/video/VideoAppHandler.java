package com.sellator.aispeech.analyze.video;

import com.sellator.aispeech.analyze.live.utils.AppInstallChecker;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.superuser.AppTypeInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;
import com.sellator.aispeech.utils.SystemUtils;
import com.sellator.aispeech.utils.WordsUtils;
import com.sellator.iqiyilibrary.IqiyiInterface;

public class VideoAppHandler extends VideoController {
    private String TAG = "IqiyiVideo";
    private Context context;
    String categoryKeywords[] = {"电视剧", "电影", "动漫", "综艺", "少儿", "娱乐", "音乐", "旅游", "纪录片", "搞笑", "教育", "资讯", "财经", "体育", "军事", "片花", "汽车", "时尚", "母婴", "脱口秀", "科技", "最近更新","动画片"};

    private String videoPackage = null;
    private int versionCode;
    boolean enabled = false;
    long retryDelay = 1000;

    public VideoAppHandler(Context c) {
        context = c;
        init();
    }

    private String getSavedVideoPackage() {
        // 读取设置的视频apk
        String pkg = new SharedPrefsCtl("com.sellator.aispeech.setting").load(
                context, "defaultPackageVideo",
                AppTypeInfo.DEFAULT_PACKAGE_VIDEO);
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        if (pkg.equals(videoPackage)) {
            if (!AppInstallChecker.isAppInstalled(context, pkg)) {
                return null;
            }
        } else {
            return null;
        }
        return pkg;
    }

    private String resolveInstalledPackage(String installedPackage) {
        if (!TextUtils.isEmpty(installedPackage) && installedPackage.equals(videoPackage)) {
            return installedPackage;
        }

        installedPackage = null;
        boolean isInstalled = AppInstallChecker.isAppInstalled(context, videoPackage);
        if (TextUtils.isEmpty(installedPackage) && isInstalled) {
            installedPackage = videoPackage;
        }
        MyLog.d(TAG, "got installed:" + installedPackage);
        return installedPackage;
    }

    private void init() {
        videoPackage = "com.gitvvideo.weihaoapk";
        versionCode = BaseUtils.getPackageVersionCode(context, context.getPackageName());
    }

    private void promptInstallVideoApp() {
        if (AppInstallChecker.isAppInstalled(context, videoPackage)) {
            SystemUtils.sendAudioTextToSynthesizerService(context, "亲，该设备已安装爱奇艺，不需要再次下载安装！");
            return;
        }
        String downloadUrl = "http://apps.example/apks/preinstall/com.gitvdemo.video/update.xml";
        if (!TextUtils.isEmpty(downloadUrl)) {
            SystemUtils.sendAudioFileToSynthesizerService(context, "vf_download_update_prompt_cn.mp3");
            if (BaseUtils.getPackageVersionCode(context, context.getPackageName()) > 14026) {
                BaseUtils.startAppInstallServiceForce(context,
                        downloadUrl, "下载爱奇艺"
                );
            } else {
                BaseUtils.startAppInstallServiceForce(context,
                        downloadUrl
                );
            }
        }
    }

    private void openVideoApp(String installedPackage, boolean editable) {
        if (TextUtils.isEmpty(installedPackage)) {
            installedPackage = resolveInstalledPackage(null);
        }
        try {
            if (!TextUtils.isEmpty(installedPackage)) {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(installedPackage);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                context.startActivity(intent);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!editable) {
            return;
        }
        String downloadUrl = "http://apps.example/apks/preinstall/com.gitvdemo.video/update.xml";
        if (!TextUtils.isEmpty(downloadUrl)) {
            SystemUtils.sendAudioTextToSynthesizerService(context, "抱歉，该设备未找到语音版爱奇艺，请根据提示更新安装！");
            if (BaseUtils.getPackageVersionCode(context, context.getPackageName()) > 14026) {
                BaseUtils.startAppInstallServiceForce(context, downloadUrl, "下载爱奇艺");
            } else {
                BaseUtils.startAppInstallServiceForce(context, downloadUrl);
            }
        } else {
            SystemUtils.sendAudioTextToSynthesizerService(context, "抱歉,未找到爱奇艺视频.");
        }
        MyLog.d(TAG, "open video app fail, no video app installed!");
    }

    private boolean handleVoiceCommand(Context context, String installedPackage, String params) {
        MyLog.d(TAG, "openVideoSearch--");
        if (TextUtils.isEmpty(params) || context == null) {
            return false;
        }
        if (params.contains("爱奇艺") || params.contains("银河奇异果")) {
            if (params.contains("下载") || params.contains("安装")) {
                promptInstallVideoApp();
            } else {
                prepare();
            }
            return true;
        } else if (AppInstallChecker.shouldOpenVideoDirectly(this.context, params)) {
            prepare();
            return true;
        }

        String installed = getSavedVideoPackage();
        if (TextUtils.isEmpty(installed)) {
            installed = resolveInstalledPackage(installedPackage);
        }
        if (TextUtils.isEmpty(installed)) {
            prepare();
            return true;
        }

        if (params.contains("历史记录")
                || ((params.contains("观看") || params.contains("播放"))
                && (params.contains("记录") || params.contains("历史")))) {

            Intent record = new Intent();
            record.setClassName(installed, "com.gala.video.app.epg.ui.ucenter.record.RecordFavouriteActivity");
            record.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                this.context.startActivity(record);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        } else if ((params.contains("我要看") || params.contains("我想看")
                || params.contains("我要观看") || params.contains("我想观看")
                || params.contains("打开"))
                && (params.contains("动画片") || params.contains("电视剧")
                || params.contains("纪录片") || params.contains("电影")
                || params.contains("少儿") || params.contains("动漫"))) {
            params = WordsUtils.deleteSpecialWord(params, "我要看");
            params = WordsUtils.deleteSpecialWord(params, "我想看");
            params = WordsUtils.deleteSpecialWord(params, "我要观看");
            params = WordsUtils.deleteSpecialWord(params, "我想观看");
            params = WordsUtils.deleteSpecialWord(params, "打开");
            if (params.length() < 4) {
                prepare();
                return true;
            }
        }
        params = WordsUtils.deleteSpecialWord(params, "我要观看");
        params = WordsUtils.deleteSpecialWord(params, "我想观看");
        params = WordsUtils.deleteSpecialWord(params, "我要看");
        params = WordsUtils.deleteSpecialWord(params, "我想看");
        params = WordsUtils.deleteSpecialWord(params, "我要学");
        params = WordsUtils.deleteSpecialWord(params, "我想学");

        try {
            if (!IqiyiInterface.getInstance().isConnect()) {
                if (!isInstalled()) {
                    return false;
                }
                IqiyiInterface.getInstance().checkConnect(this.context, installed);
                Thread.sleep(500);
            }

            for (int i = 0; i < 10; i++) {
                if (IqiyiInterface.getInstance().isConnect()) {
                    MyLog.d(TAG, "connect successfully");
                    IqiyiInterface.getInstance().goIqiyi(params, "");
                    return true;
                }
                IqiyiInterface.getInstance().checkConnect(this.context, installed);
                Thread.sleep(500);
            }

            MyLog.d(TAG, "IqiyiInterface disconnect========");
            IqiyiInterface.getInstance().resetConnect();
            prepare();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public long getLaunchDelay() {
        return 1000;
    }

    @Override
    public String getPackageName() {
        return videoPackage;
    }

    @Override
    public boolean isLaunchPending() {
        return true;
    }

    @Override
    public void prepare() {
        MyLog.d(TAG, "openVideo");
        openVideoApp(getSavedVideoPackage(), true);
    }

    @Override
    public void openVideoApp(boolean editable) {
        MyLog.d(TAG, "openVideo");
        openVideoApp(getSavedVideoPackage(), editable);
    }

    @Override
    public boolean search(String pkg, String params) {
        return handleVoiceCommand(context, pkg, params);
    }

    @Override
    public void setLaunchActivity(String pkg) {
    }

    @Override
    public void setLaunchDelay(long delay) {
        retryDelay = delay;
    }

    @Override
    public void setLaunchPending(boolean flag) {
        enabled = flag;
    }

    @Override
    public void setPackageName(String packageName) {
        videoPackage = packageName;
    }

    public boolean isInstalled() {
        if (AppInstallChecker.isAppInstalled(context, videoPackage)) {
            return true;
        }
        return false;
    }
}
