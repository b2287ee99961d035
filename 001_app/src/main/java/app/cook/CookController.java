/*
 * Routes recognized speech text to a registered cook-app handler, keyed by package name, through
 * one shared instance. The constructor posts registration to a Handler, so handlersByPackage and
 * installedPackages stay empty until that message runs, and lookups made before then find nothing.
 * executeAsr asks findHandler for a handler. findHandler first tries the caller's package, which
 * is replaced by com.meishi_tv when the text mentions recipes or 美食杰, and then the first
 * registered package found installed on the device. When no handler is found, executeAsr checks an
 * authorization feature and speaks an apology if that feature is missing.
 */
package app.cook;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.sellator.aispeech.authorize.AuthorizeController;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.SystemUtils;

import app.authorize.AuthorizeManager;

import java.util.ArrayList;
import java.util.HashMap;

public class CookController {

    private Context context;
    /**
     * Set on every executeAsr call, and set to null when no handler matched.
     */
    private CommandHandler currentHandler;
    private static CookController instance = null;
    private static String logTag = "CookController";

    /**
     * Maps a package name to the CommandHandler that serves it; only registerMeishiHandler fills
     * it.
     */
    private HashMap handlersByPackage;
    /**
     * Registered package names in registration order. Entries are added whether or not the package
     * is on the device; getInstalledPackage is where installation is checked.
     */
    private ArrayList installedPackages;


    private CookController(Context context) {
        this.context = context;
        this.handlersByPackage = new HashMap();
        this.installedPackages = new ArrayList();
        // register meishijie handlers
        scheduleRegistration();
    }

    /**
     * Returns null for empty text. Exceptions from the package lookup are swallowed so the
     * installed-package fallback still runs. Example: package "com.foo" with text "宫保鸡丁菜谱" is
     * looked up as com.meishi_tv, because the text contains 菜谱.
     */
    private CommandHandler findHandler(String packageName, String asrText) {
        CommandHandler handler = null;
        if (TextUtils.isEmpty(asrText)) return handler;
        if (asrText.contains("菜谱") || asrText.contains("美食杰")) {
            packageName = "com.meishi_tv";
        }
        // get by package
        try {
            if (!TextUtils.isEmpty(packageName)) {
                handler = (CommandHandler) handlersByPackage.get(packageName);
            }
        } catch (Exception e) {
        }
        if (handler != null) return handler;

        // get by asr result
        if (TextUtils.isEmpty(asrText)) {
            return  null;
        }

        // get installed package
        String installedPackageName = getInstalledPackage();
        try {
            if (!TextUtils.isEmpty(installedPackageName)) {
                handler = (CommandHandler) handlersByPackage.get(installedPackageName);
            }
        } catch (Exception e) {
        }

        return handler;
    }

    /**
     * Returns the first registered package that BaseUtils reports as installed, or null when none
     * is installed or nothing has been registered yet.
     */
    private String getInstalledPackage() {
        String installedPackage = null;
        if (installedPackages == null || installedPackages.isEmpty()) {
            return installedPackage;
        }

        for (int index = 0; index < installedPackages.size(); index++) {
            String packageName = (String) installedPackages.get((int) index);
            if (BaseUtils.checkPackageInstalled(context, packageName)) {
                installedPackage = packageName;
                break;
            }
        }
        MyLog.d(logTag, "got installed:" + installedPackage);
        return installedPackage;
    }

    private String getDownloadablePackage() {
        String downloadUrl = null;

        // check download authorization first
        if (!AuthorizeManager.getInstance(context).isDownloadAuthorized()) {
            return downloadUrl;
        }

        return "";
    }

    /**
     * Lazily creates the single instance. The context from the first call is kept, and contexts
     * passed on later calls are ignored.
     */
    public static CookController getInstance(Context context) {
        if (instance == null) {
            instance = new CookController(context);
        }

        return instance;
    }

    private void registerMeishiHandler() {
        MeishiHandlerFactory factory = new MeishiHandlerFactory();
        CommandHandler handler = factory.create(context);
        handlersByPackage.put("com.meishi_tv", handler);
        installedPackages.add("com.meishi_tv");
    }

    /**
     * new Handler() binds to the calling thread's Looper and throws on a thread without one; in
     * that case the catch leaves no handler registered.
     */
    private void scheduleRegistration() {
        try {
            new Handler().post(new Runnable() {
                public void run() {
                    runRegistration(CookController.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void runRegistration(CookController controller) {
        controller.registerMeishiHandler();
    }

    /**
     * True only for an exact, non-empty match against the registered package list; whether the
     * package is installed is not checked here.
     */
    public boolean isSupportedPackage(String accessPackage) {
        if (!TextUtils.isEmpty(accessPackage) && installedPackages != null) {
            try {
                for (int index = 0; index < installedPackages.size(); index++) {

                    String packageName = (String) this.installedPackages.get(index);
                    if (!TextUtils.isEmpty(packageName) && packageName.equals(accessPackage)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return false;
    }

    /**
     * Returns the handler's own result when one matches. Without a handler, a missing
     * authorization feature leads to a spoken apology and a return of true, so the caller treats
     * the text as consumed.
     */
    public boolean executeAsr(String packageName, String voiceText) {
        MyLog.d(logTag, "executeRawAsr:" + voiceText);
        CommandHandler handler = findHandler(packageName, voiceText);
        currentHandler = handler;
        if (handler != null) {
            return handler.handleText(voiceText);
        }

        // check authorize first
        AuthorizeController authController = AuthorizeController.getInstance(context);
        if (!authController.checkFeatures(33554432L)) {
            String promptText = "sorry, no cook app available.";
            SystemUtils.sendAudioTextToSynthesizerService(context, promptText);
            return true;
        }

        String downloadUrl = getDownloadablePackage();
        if (!TextUtils.isEmpty(downloadUrl)) {
            String promptText = "sorry, no cook app available.";
            SystemUtils.sendAudioTextToSynthesizerService(context, promptText);
            BaseUtils.startAppInstallServiceForce(context, downloadUrl, "下载菜谱软件");
            return true;
        }

        return false;
    }

}
