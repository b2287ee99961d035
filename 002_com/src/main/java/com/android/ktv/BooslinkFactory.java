package com.android.ktv;

import android.content.Context;

import app.music.control.DefaultMusicController;

/**
 * Each call returns a new handler for cn.booslink.kg.
 */
public class BooslinkFactory {
    public KtvAppHandler create(Context context) {
        return new KtvAppHandler(context, new DefaultMusicController().createHandler(context), "cn.booslink.kg");
    }
}
