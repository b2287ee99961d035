package com.android.ktv;

import android.content.Context;

import app.music.control.DefaultMusicController;

/**
 * Each call returns a new handler for 想唱就唱 (com.origjoy.local.ktv); the caller gives the haiyin and huasheng packages.
 */
public class HaiyinHuashengFactory {
    public KtvAppHandler create(Context context) {
        return new KtvAppHandler(context, new DefaultMusicController().createHandler(context), "com.origjoy.local.ktv");
    }
}
