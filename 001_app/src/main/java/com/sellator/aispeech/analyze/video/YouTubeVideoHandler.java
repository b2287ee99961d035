/*
 * Maps voice phrases to the YouTube TV app. Install or download questions naming youtube get a
 * spoken reply, and any other mention of youtube or an open-app phrase launches the app. Single
 * English media words become media key events via SystemUtils.requireKeyActionDefault. Remaining
 * text, after common lead-ins pass through removeWord, is searched with a MEDIA_PLAY_FROM_SEARCH
 * intent carrying a YouTube results URL. Both launch and search target packageName, so
 * setPackageName redirects both.
 */
package com.sellator.aispeech.analyze.video;

import com.sellator.aispeech.analyze.live.utils.AppInstallChecker;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.SystemUtils;

public class YouTubeVideoHandler extends VideoController {

    private String logTag = "YouTubeVideo";
    private Context context;
    private String packageName = "com.google.android.youtube.tv";

    boolean enabled = false;
    long delay = 1000;

    public YouTubeVideoHandler(Context context) {
        this.context = context;
    }

    /**
     * Reached only from install/download questions naming youtube. It picks one of two fixed
     * spoken replies by whether packageName is installed.
     */
    private void notifyInstallStatus() {
        if (AppInstallChecker.isAppInstalled(context, packageName)) {
            SystemUtils.sendAudioTextToSynthesizerService(this.context, "sorry, youtube has been installed in this device.");
        } else {
            SystemUtils.sendAudioTextToSynthesizerService(this.context, "sorry, you should install from google play market.");
        }
    }

    /**
     * Returns false for empty text, a null context, an install question about another app, an
     * empty search key, or a failed search start; every other path reports true.
     */
    private boolean handleSearch(Context context, String type, String text) {
        MyLog.d(logTag, "openVideoSearch--");
        if (!TextUtils.isEmpty(text) && context != null) {
            text = text.toLowerCase();
            // Example: "install youtube" speaks the install status, while "download netflix"
            // returns false so the phrase stays unhandled here.
            if (text.contains("下载") || text.contains("安装") || text.contains("install")
                    || text.contains("download")) {
                if (!text.contains("youtube")) {
                    return false;
                }
                notifyInstallStatus();
                return true;
            }
            // This check comes before the media words, so "youtube" plus anything, such as
            // "youtube music", just opens the app.
            if (text.contains("youtube")) {
                prepare();
                return true;
            }
            boolean isInstall = AppInstallChecker.isOpenAppCommand(this.context, text);
            if (isInstall) {
                prepare();
                return true;
            }
            text = text.toLowerCase();
            // Media words must be the entire phrase. "play music" fails these equals checks and
            // goes on to the search step. "continue" sends PLAY_PAUSE, a toggle, rather than PLAY.
            if (text.equals("next")) {
                SystemUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MEDIA_NEXT);
                return true;
            } else if (text.equals("previous")) {
                SystemUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                return true;
            } else if (text.equals("pause")) {
                SystemUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MEDIA_PAUSE);
                return true;
            } else if (text.equals("play")) {
                SystemUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MEDIA_PLAY);
                return true;
            } else if (text.equals("continue")) {
                SystemUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                return true;
            } else if (text.equals("stop")) {
                SystemUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MEDIA_STOP);
                return true;
            }
            String key = text;
            key = AppInstallChecker.removeWord(key, "我要看");
            key = AppInstallChecker.removeWord(key, "我想看");
            key = AppInstallChecker.removeWord(key, "i want to watch ");
            key = AppInstallChecker.removeWord(key, "i want to see ");
            key = AppInstallChecker.removeWord(key, "watch ");
            key = AppInstallChecker.removeWord(key, "play ");
            return searchYouTube(key);
        }
        return false;
    }

    private boolean searchYouTube(String query) {
        // An empty query, for instance one left empty after removeWord, returns false without
        // starting an activity.
        if (TextUtils.isEmpty(query)) {
            return false;
        }

        try {
            String pkg = getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The query is URL-encoded and appended to search_query.
            intent.setData(Uri.parse("https://www.youtube.com/results?search_query=" + Uri.encode(query)));
            intent.setPackage(pkg);
            // setAction replaces the ACTION_VIEW given to the constructor, so the app receives
            // MEDIA_PLAY_FROM_SEARCH with the URL as data. For example, "cat videos" gives
            // search_query=cat%20videos. If no activity in packageName accepts it, the exception
            // is printed and false returned.
            intent.setAction("android.media.action.MEDIA_PLAY_FROM_SEARCH");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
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
            // A null launch intent throws on addFlags and becomes a spoken "not installed" reply
            // plus a log line.
            Intent intent = this.context.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        } catch (Exception e) {
            SystemUtils.sendAudioTextToSynthesizerService(this.context, "sorry, youtube has not been installed");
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
