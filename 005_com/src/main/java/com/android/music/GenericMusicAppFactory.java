package com.android.music;

import android.content.Context;

import app.music.control.DefaultMusicController;

/**
 * Each call returns a new generic music app; the caller gives it its package.
 */
public class GenericMusicAppFactory
{
	public MusicApp createApp(Context context) {
		return new HandlerMusicApp(context, new DefaultMusicController().createHandler(context), null);
	}
}
