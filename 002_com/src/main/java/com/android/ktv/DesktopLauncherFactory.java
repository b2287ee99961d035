package com.android.ktv;

import android.content.Context;

import app.music.control.DefaultMusicController;

/**
 * Each call returns a new handler for the karaoke desktops (thunder, huiaichang); the caller gives the package.
 */
public class DesktopLauncherFactory {
    public KtvAppHandler create(Context context) {
        return new KtvAppHandler(context, new DefaultMusicController().createHandler(context), null);
    }
}
