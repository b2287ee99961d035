package com.android.ktv;

import android.content.Context;

import app.music.control.DefaultMusicController;

/**
 * Each call returns a new handler for 快唱K歌 (com.boosoo.kcktv).
 */
public class BoosooFactory {
    public KtvAppHandler create(Context context) {
        return new KtvAppHandler(context, new DefaultMusicController().createHandler(context), "com.boosoo.kcktv");
    }
}
