package com.android.music;

import android.content.Context;

import app.music.control.KtvHandlerFactory;

/**
 * Each call returns a new SingTagBox app (com.singtagbox.tvktv), driven by the host's KtvMusicHandler broadcasts.
 */
public class SingTagBoxMusicAppFactory
{
	public MusicApp createApp(Context context) {
		return new HandlerMusicApp(context, new KtvHandlerFactory().createHandler(context), "com.singtagbox.tvktv");
	}
}
