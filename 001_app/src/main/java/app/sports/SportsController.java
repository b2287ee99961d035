/*
 * Recognizes and launches a sports app by package name. The constructor posts a task that fills
 * the package list, so isSportsApp returns false until that task has run on the Handler's thread.
 * openSportsApp relies on isSportsApp to skip launching when a sports app is already current.
 */
package app.sports;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;

import java.util.ArrayList;
import java.util.HashMap;

public class SportsController {
    private static SportsController instance = null;
    private static String TAG = "SportsController";
    private HashMap cache;
    private Context context;
    private volatile ArrayList packages;
    private HashMap pendingPackages;

    private SportsController(Context context) {
        this.context = context;
        this.cache = new HashMap();
        this.packages = new ArrayList<>();
        this.pendingPackages = new HashMap();
        scheduleInit();
    }

    /**
     * Lazy singleton without locking; the Context from the first call is kept.
     */
    public static SportsController getInstance(Context context) {
        if (instance == null) {
            instance = new SportsController(context);
        }
        return instance;
    }

    private void scheduleInit() {
        try {
            // A Handler created this way uses the calling thread's Looper. On a thread without one
            // the constructor throws, the exception is printed, and the list stays empty.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    SportsController.initPackages(SportsController.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void initPackages(SportsController sportsController) {
        sportsController.addDefaultPackages();
    }

    private void addDefaultPackages() {
        this.packages.add("com.gotokeep.androidtv");
    }

    /**
     * Compares the name exactly, with case, against each listed package; an empty name gives
     * false.
     */
    public boolean isSportsApp(String packageName) {
        if (!TextUtils.isEmpty(packageName) && this.packages != null) {
            int i = 0;
            try {
                while (true) {
                    if (i >= this.packages.size()) {
                        break;
                    }
                    String candidate = (String) this.packages.get(i);
                    if (!TextUtils.isEmpty(candidate) && candidate.equals(packageName)) {
                        return true;
                    }
                    i++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns false for an empty command or when the target package is not installed. Returns true
     * when the current package is already a sports app, without launching anything, or after
     * launching the installed app.
     */
    public boolean openSportsApp(String currentPackage, String command) {
        if (TextUtils.isEmpty(command)) {
            return false;
        }
        if (isSportsApp(currentPackage)) {
            MyLog.d(TAG, "already on sports, ignore!");
            return true;
        }
        if (BaseUtils.checkPackageInstalled(this.context, "com.gotokeep.androidtv")) {
            BaseUtils.openAppPure(this.context, "com.gotokeep.androidtv", null);
            return true;
        }
        return false;
    }
}
