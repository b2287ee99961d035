/*
 * Each createApp call returns a new SpotifyMusicApp for the context.
 */
package com.android.music;

import android.content.Context;

public class SpotifyMusicAppFactory
{
	public SpotifyMusicAppFactory() {
	}
	
	public MusicApp createApp(Context context) {
		return new SpotifyMusicApp(context);
	}
}
