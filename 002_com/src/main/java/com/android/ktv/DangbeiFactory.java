package com.android.ktv;

import android.content.Context;

import app.music.control.DangbeiController;

/**
 * Each call returns a new handler for 当贝酷狗音乐 (com.dangbei.dbmusic).
 */
public class DangbeiFactory {
    public KtvAppHandler create(Context context) {
        return new KtvAppHandler(context, new DangbeiController().createHandler(context), "com.dangbei.dbmusic");
    }
}
