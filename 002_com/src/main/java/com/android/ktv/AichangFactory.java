package com.android.ktv;

import android.content.Context;

import app.music.control.DefaultMusicController;

/**
 * Each call returns a new handler for 咪咕爱唱 (com.iflytek.aichang.tv).
 */
public class AichangFactory {
    public KtvAppHandler create(Context context) {
        return new KtvAppHandler(context, new DefaultMusicController().createHandler(context), "com.iflytek.aichang.tv");
    }
}
