package com.android.ktv;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;

import app.music.control.MusicAppHandler;

import com.sellator.aispeech.analyze.live.utils.AppInstallChecker;
import com.sellator.aispeech.utils.SystemUtils;

/**
 * One karaoke app as the registries drive it. The spoken text reaches the app through the host's
 * music handler for it: SingTagBox's broadcasts, or for the apps whose protocol no file shows, the
 * launch intent and the play-from-search request (or the assistant's broadcast action for the apps
 * flagged to take it).
 */
public class KtvAppHandler {
    /** Broadcast action that the apps flagged by setFlag(true) take the text under. */
    public static final String ACTION_KTV = "com.sellator.aispeech.action.ktv";

    private Context context;
    private MusicAppHandler handler;
    private String packageName = null;

    public KtvAppHandler(Context context, MusicAppHandler handler, String packageName) {
        this.context = context;
        this.handler = handler;
        if (!TextUtils.isEmpty(packageName)) {
            setPackage(packageName);
        }
    }

    public boolean hasApp(String packageName) {
        return AppInstallChecker.isInstalled(context, packageName);
    }

    public String getPackage() {
        return packageName;
    }

    public void setPackage(String packageName) {
        this.packageName = packageName;
        handler.setPackageName(packageName);
    }

    /** The package launched for this app, when it is not the app's own. */
    public void setMainActivity(String launchPackage) {
        handler.setActionName(launchPackage);
    }

    public void setFlag(boolean flag) {
        handler.setIntentAction(flag ? ACTION_KTV : null);
    }

    public boolean needsLaunch() {
        return handler.needsLaunch();
    }

    public void open() {
        handler.openApp();
    }

    /** Milliseconds the app takes to start before it can take a song. */
    public long getWaitTime() {
        return 1000L;
    }

    public boolean openRaw(String text) {
        return handler.open(text);
    }

    /** Opens the app on its home page; false when it is not installed. */
    public boolean openHome(String text) {
        if (!hasApp(packageName)) {
            return false;
        }
        handler.openApp();
        return true;
    }

    public boolean openBySong(String song) {
        return handler.open(song);
    }

    public boolean openBySinger(String singer) {
        return handler.open(singer);
    }

    public void nextSong() {
        SystemUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    public void preSong() {
        SystemUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }
}
