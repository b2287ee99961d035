package com.android.ktv;

import android.content.Context;

import app.music.control.DefaultMusicController;

/**
 * Each call returns a new handler for 唱享K歌 (com.changxiang.ktv).
 */
public class ChangxiangFactory {
    public KtvAppHandler create(Context context) {
        return new KtvAppHandler(context, new DefaultMusicController().createHandler(context), "com.changxiang.ktv");
    }
}
