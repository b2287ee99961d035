package com.android.music;

import android.content.Context;

import app.music.control.DangbeiController;

/**
 * Each call returns a new Dangbei music app (com.dangbei.dbmusic).
 */
public class DangbeiMusicAppFactory
{
	public MusicApp createApp(Context context) {
		return new HandlerMusicApp(context, new DangbeiController().createHandler(context), "com.dangbei.dbmusic");
	}
}
