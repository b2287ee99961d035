/*
 * Acts on recipe-related speech for the com.meishi_tv cook app: handleText passes the text to
 * processSpeech, which decides between opening the app, offering an install, or searching for a
 * dish. Dish searches strip filler phrases and start the app's SearchActivity with what remains,
 * falling back first to a TVManager service and then to a spoken apology. When the app or its
 * authorization is missing, openCookApp and promptInstallOrDownload speak a Chinese prompt. Where
 * the feature is authorized, they also hand off to an app store search or a forced install from a
 * fixed update URL.
 */
package app.cook;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellator.aispeech.authorize.AuthorizeController;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.SystemUtils;
import com.sellator.aispeech.utils.WordsUtils;

import app.store.AppStoreController;

import java.util.Locale;

public class MeishiCookHandler extends CommandHandler {
    private Context context;
    //菜谱软件的名称
    private String appName = "Meishijie";
    //菜谱功能提示语
    private final String[] tipPhrases = new String[]{"您可以直接说菜谱的名称，如宫保鸡丁怎么做？", "您可以问我养生的菜谱，如高血压的菜谱!"};

    public MeishiCookHandler(Context ctx) {
        this.context = ctx;
    }

    /**
     * Three outcomes, checked in order. If the app is already installed, a notice is spoken. If
     * the authorization feature is missing, an apology is spoken. Otherwise an app store search is
     * used when any store exists; without a store, an audio prompt file plays and a forced install
     * starts from the update URL.
     */
    private void promptInstallOrDownload() {
        // check installed first
        if (BaseUtils.checkPackageInstalled(context, "com.meishi_tv")) {
            String tipPhrase = "亲，该设备已安装美食杰菜谱，不需要再次下载安装！";
            SystemUtils.speakText(this.context, tipPhrase, Locale.SIMPLIFIED_CHINESE.toString());
            return;
        }

        // check authorize
        AuthorizeController authController = AuthorizeController.getInstance(context);
        if (!authController.checkFeatures(33554432L)) {
            // not authorized, just prompt and return
            String tipPhrase = "抱歉,该设备未找到语音版菜谱软件";
            SystemUtils.speakText(this.context, tipPhrase, Locale.SIMPLIFIED_CHINESE.toString());
            return;
        }

        String downloadUrl = "http://updates.example/apks/preinstall/com.meishi_tv/update.xml";
        if (!TextUtils.isEmpty(downloadUrl)) {
            if (AppStoreController.getInstance(context).hasAnyStore()) {
                AppStoreController.getInstance(context).searchAndInstall("下载美食杰");
            } else {
                String filename = "vf_download_update_prompt_cn.mp3";
                SystemUtils.sendAudioFileToSynthesizerService(context, filename);
                BaseUtils.startAppInstallServiceForce(this.context, downloadUrl);
            }

        }
    }

    /**
     * Returns false only for empty text or a null context. Every other path returns true, even
     * when the spoken result is an apology.
     */
    private boolean processSpeech(Context context, String voiceString) {
        if (TextUtils.isEmpty(voiceString) || context == null) {
            return false;
        }
        String content = voiceString;
        // Phrases about cooking or naming the app: a download or install word leads to the install
        // prompt, and anything else just opens the app.
        if (voiceString.contains("我要做菜") || voiceString.contains("学做菜") || voiceString.contains("美食杰")) {
            if (voiceString.contains("下载") || voiceString.contains("安装")) {
                promptInstallOrDownload();
            } else {
                openCookApp();
            }

        } else {
            if (voiceString.contains("菜谱")) {
                if (voiceString.contains("下载") || voiceString.contains("安装")) {
                    promptInstallOrDownload();
                    return true;
                }
                // The text with "打开" removed is checked; a result shorter than four characters is
                // taken as a bare open command rather than a dish name. Longer text keeps the
                // stripped version and goes on to the search.
                if (voiceString.contains("打开")) {
                    content = WordsUtils.deleteSpecialWord(voiceString, "打开");
                    if (content.length() < 4) {
                        openCookApp();
                        return true;
                    }
                }
            }
            // Filler phrases are removed one at a time to leave the dish name for the search.
            // Longer phrases such as "的菜谱" and "吃什么样" come before their prefixes "的菜" and "吃什么" so
            // that they are matched whole.
            content = WordsUtils.deleteSpecialWord(content, "我想吃");
            content = WordsUtils.deleteSpecialWord(content, "我要吃");
            content = WordsUtils.deleteSpecialWord(content, "怎么做");
            content = WordsUtils.deleteSpecialWord(content, "的菜谱");
            content = WordsUtils.deleteSpecialWord(content, "的菜");
            content = WordsUtils.deleteSpecialWord(content, "的做法");
            content = WordsUtils.deleteSpecialWord(content, "应该");
            content = WordsUtils.deleteSpecialWord(content, "吃什么样");
            content = WordsUtils.deleteSpecialWord(content, "吃什么");
            try {
                Bundle bundle = new Bundle();
                bundle.putString("serchname", content);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                // An explicit component sends the search straight to SearchActivity, with the dish
                // in the "serchname" extra. If the app is missing, startActivity throws and
                // control goes to the catch.
                intent.setComponent(new ComponentName("com.meishi_tv", "com.meishi_tv.activity.SearchActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return true;
            } catch (Exception ex) {
                // check and try TVManager now...
                String managerPackageName = "com.sellator.TVManager";
                // TVManager's service path decides the return value only when TVManager is
                // installed; otherwise control falls through to the apology below.
                if (BaseUtils.checkPackageInstalled(context, managerPackageName)) {
                    return this.launchViaTvManager(context, content);
                }
            }
            // Reached only after the direct launch threw and TVManager was not installed.
            String tipPhrase = "抱歉,该设备暂不支持美食杰语音菜谱功能,请联系客服咨询.";
            SystemUtils.speakText(this.context, tipPhrase, Locale.SIMPLIFIED_CHINESE.toString());
            return true;
        }
        return true;
    }

    /**
     * The second parameter carries the search text, not a package name. It goes in "serchname",
     * while the packageName and className extras name the target activity for the service to
     * start. Returns false if starting the service throws.
     */
    private boolean launchViaTvManager(Context context, String packageName) {
        try {
            Intent intent = new Intent();
            intent.setPackage("com.sellator.TVManager");
            intent.setAction("com.sellator.TVManager.IRemoteService");
            Bundle bundle = new Bundle();
            intent.putExtra("packageName", "com.meishi_tv");
            intent.putExtra("className", "com.meishi_tv.activity.SearchActivity");
            intent.putExtra("intentType", 0);
            bundle.putString("serchname", packageName);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Android O and later use startForegroundService here instead of startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean handleText(String voiceText) {
        return processSpeech(context, voiceText);
    }


    //----------调用美食杰APP----------
    public void openCookApp() {
        // getLaunchIntentForPackage returns null when com.meishi_tv has no launchable activity,
        // and starting a null intent throws, so a missing app lands in the catch block.
        try {
            //根据包名获取启动Intent
            Intent comeIntent = this.context.getPackageManager().getLaunchIntentForPackage("com.meishi_tv");
            //启动菜谱软件
            this.context.startActivity(comeIntent);
        } catch (Exception e) {
            //1. check authorize first
            AuthorizeController authController = AuthorizeController.getInstance(context);
            // Without the authorization feature, only an apology is spoken and no download is
            // offered.
            if (!authController.checkFeatures(33554432L)) {
                String tipPhrase = "抱歉,该设备未添加语音菜谱";
                SystemUtils.speakText(context, tipPhrase, Locale.SIMPLIFIED_CHINESE.toString());
                return;
            }

            //2. then prompt to download
            String downloadUrl = "http://updates.example/apks/preinstall/com.meishi_tv/update.xml";
            if (!TextUtils.isEmpty(downloadUrl)) {
                // An app store search is preferred. Without a store, the user hears a prompt and a
                // forced install starts from the update URL.
                if (AppStoreController.getInstance(context).hasAnyStore()) {
                    AppStoreController.getInstance(context).searchAndInstall("下载美食杰");
                } else {
                    String tipPhrase = "抱歉，该设备未找到语音版菜谱美食杰，请根据提示更新安装！";
                    SystemUtils.speakText(context, tipPhrase, Locale.SIMPLIFIED_CHINESE.toString());
                    BaseUtils.startAppInstallServiceForce(context, downloadUrl);
                }
            } else {
                String tipPhrase = "抱歉,未找到菜谱软件.";
                SystemUtils.speakText(context, tipPhrase, Locale.SIMPLIFIED_CHINESE.toString());
            }
            MyLog.d(appName, "open cook fail, no cook app installed!");
            return;
        }
        //菜谱功能提示
        int rand = BaseUtils.getRamValue(tipPhrases.length);
        String tipPhrase = tipPhrases[rand];
        SystemUtils.speakText(this.context, tipPhrase, Locale.SIMPLIFIED_CHINESE.toString());
    }

}
