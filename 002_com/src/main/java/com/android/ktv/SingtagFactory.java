package com.android.ktv;

import android.content.Context;

import app.music.control.KtvHandlerFactory;

/**
 * Each call returns a new handler for 唱哒K歌 (com.singtagbox.tvktv), through its broadcast protocol.
 */
public class SingtagFactory {
    public KtvAppHandler create(Context context) {
        return new KtvAppHandler(context, new KtvHandlerFactory().createHandler(context), "com.singtagbox.tvktv");
    }
}
