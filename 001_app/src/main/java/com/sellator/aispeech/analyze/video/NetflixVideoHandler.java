/*
 * Handles voice phrases aimed at the Netflix app. Install or download questions naming netflix get
 * a spoken reply, and phrases mentioning netflix or recognised as open-app commands launch it.
 * Everything else becomes a search query after common lead-ins are passed through removeWord. On
 * app builds at version code 50727 or higher, search first opens the Netflix search URL in the
 * app, then always tries an explicit ACTION_SEARCH to the app's search activity. Only if that
 * throws does it ask a separate helper package's service to open the same activity. Spoken replies
 * go through SystemUtils.sendAudioTextToSynthesizerService.
 */
package com.sellator.aispeech.analyze.video;

import com.sellator.aispeech.analyze.live.utils.AppInstallChecker;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.SystemUtils;

public class NetflixVideoHandler extends VideoController {

    private String logTag = "NetflixVideo";
    private Context context;
    /**
     * prepare launches this package and both search routes address it, but the search activity
     * class name stays fixed whatever setPackageName stores.
     */
    private String packageName = "com.netflix.mediaclient";

    boolean enabled = false;
    long delay = 1000;

    public NetflixVideoHandler(Context context) {
        this.context = context;
    }

    /**
     * Reached only from install/download questions that name netflix. It speaks one of two fixed
     * English replies, chosen by isAppInstalled.
     */
    private void notifyInstallStatus() {
        if (AppInstallChecker.isAppInstalled(this.context, packageName)) {
            SystemUtils.sendAudioTextToSynthesizerService(this.context, "sorry, netflix has been installed in this device.");
        } else {
            SystemUtils.sendAudioTextToSynthesizerService(this.context, "sorry, you should install from google play market.");
        }
    }

    /**
     * Returns false for empty text, a null context, an install question about another app, or a
     * search where every route fails; otherwise it returns true.
     */
    private boolean handleSearch(Context context, String type, String text) {
        MyLog.d(logTag, "openVideoSearch");
        if (!TextUtils.isEmpty(text) && context != null) {
            // Lowercasing first lets "Netflix" or "Download" match the lowercase keywords and the
            // English lead-ins below.
            text = text.toLowerCase();
            // Example: "download netflix" speaks the install status, while "install youtube"
            // returns false here instead of being searched as a title.
            if (text.contains("下载") || text.contains("安装") || text.contains("install")
                    || text.contains("download")) {
                if (!text.contains("netflix")) {
                    return false;
                }
                notifyInstallStatus();
                return true;
            }
            // Any mention of netflix outside an install question just opens the app, so "netflix
            // dark" launches it without searching.
            if (text.contains("netflix")) {
                prepare();
                return true;
            }
            boolean isInstall = AppInstallChecker.isOpenAppCommand(this.context, text);
            if (isInstall) {
                prepare();
                return true;
            }
            // The longer lead-ins run before the bare "watch " and "play ", so the whole phrase is
            // offered to removeWord first.
            String key = text;
            key = AppInstallChecker.removeWord(key, "我要看");
            key = AppInstallChecker.removeWord(key, "我想看");
            key = AppInstallChecker.removeWord(key, "i want to watch ");
            key = AppInstallChecker.removeWord(key, "i want to see ");
            key = AppInstallChecker.removeWord(key, "watch ");
            key = AppInstallChecker.removeWord(key, "play ");
            return searchNetflix(key);
        }
        return false;
    }

    /**
     * Last-resort route: asks a separate helper package's service to start the search activity
     * with ACTION_SEARCH and the query. If that package is not installed, it shows a toast and
     * returns false.
     */
    private boolean startSearchService(Context context, String packageName, String query) {
        String pkgName = "com.sellator.TVManager";
        if (!AppInstallChecker.isAppInstalled(context, pkgName)) {
            SystemUtils.toastShow(this.context,
                    "'AI Manager' needs to be installed!");
            return false;
        }
        try {
            Intent intent = new Intent();
            intent.setPackage(pkgName);
            intent.setAction("com.sellator.TVManager.IRemoteService");

            Bundle bundle = new Bundle();
            // packageName, className, actionName and intentType are put directly on the intent.
            // The query travels in a Bundle merged in by putExtras, so all five end up as extras
            // of the same intent.
            intent.putExtra("packageName", packageName);
            intent.putExtra("className", "com.netflix.mediaclient.ui.search.SearchActivity");
            intent.putExtra("actionName", "android.intent.action.SEARCH");
            intent.putExtra("intentType", 3);
            bundle.putString("query", query);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From API 26 a background app cannot start a service with startService, so
            // startForegroundService is used there; older versions keep startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * An empty query returns false without starting anything.
     */
    private boolean searchNetflix(String query) {
        if (TextUtils.isEmpty(query)) {
            return false;
        }

        // Below version code 50727 this block is skipped and control goes straight to
        // ACTION_SEARCH. Any failure inside it is printed and ignored, so the ACTION_SEARCH
        // attempt still follows.
        if (BaseUtils.getPackageVersionCode(context, packageName) >= 50727) {
            try {
                String pkg = getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.netflix.com/search/?"));
                intent.setPackage(pkg);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                context.startActivity(intent);

                // Blocks whichever thread called search for 600 ms between the two activity
                // starts.
                Thread.sleep(600);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // Explicit intent to the app's search activity with the query extra. A
            // SecurityException, such as from a non-exported activity, or any other failure drops
            // through to the service route.
            Intent intent = new Intent(Intent.ACTION_SEARCH);
            intent.setClassName(packageName, "com.netflix.mediaclient.ui.search.SearchActivity");
            intent.putExtra("query", query);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (SecurityException se) {
            MyLog.d(logTag, "SecurityException:startActivity failed");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return startSearchService(context, packageName, query);
    }

    @Override
    public boolean isLaunchPending() {
        return false;
    }

    @Override
    public void setLaunchPending(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public long getLaunchDelay() {
        return 0;
    }

    @Override
    public void setLaunchDelay(long delay) {
        this.delay = delay;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void prepare() {
        try {
            Intent intent = this.context.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        } catch (Exception e) {
            SystemUtils.sendAudioTextToSynthesizerService(this.context, "sorry, netflix has not been installed");
            MyLog.d(logTag, "open video app fail, no video app installed!");
        }
    }

    @Override
    public void openVideoApp(boolean speek) {
        MyLog.d(logTag, "openVideo");
        prepare();
    }

    @Override
    public boolean search(String type, String text) {
        return handleSearch(this.context, type, text);
    }

    @Override
    public void setLaunchActivity(String text) {
    }

}
