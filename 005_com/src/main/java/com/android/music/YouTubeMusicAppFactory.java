/*
 * Each createApp call returns a new YouTubeMusicApp for the context.
 */
package com.android.music;

import android.content.Context;

public class YouTubeMusicAppFactory {

	public MusicApp createApp(Context context) {
		return new YouTubeMusicApp(context);
	}
}
