package com.android.video;

import android.content.Context;

/**
 * Makes the Netflix controller.
 */
public class NetflixFactory {
	public VideoController createController(Context context) {
		return new NetflixVideoController(context);
	}
}
