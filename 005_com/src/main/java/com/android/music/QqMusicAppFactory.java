package com.android.music;

import android.content.Context;

import app.music.control.QqMusicController;

/**
 * Each call returns a new QQ Music TV app (com.tencent.qqmusictv).
 */
public class QqMusicAppFactory
{
	public MusicApp createApp(Context context) {
		return new HandlerMusicApp(context, new QqMusicController().createHandler(context), "com.tencent.qqmusictv");
	}
}
