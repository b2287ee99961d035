package com.android.ktv;

import android.content.Context;

import app.music.control.DefaultMusicController;

/**
 * Each call returns a new handler for 唱吧 (com.changba.sd).
 */
public class ChangbaFactory {
    public KtvAppHandler create(Context context) {
        return new KtvAppHandler(context, new DefaultMusicController().createHandler(context), "com.changba.sd");
    }
}
