package com.android.video;

import android.content.Context;

/**
 * Makes the controller of the channel's vod apps (com.android.v5.vod.*, com.yby.*).
 */
public class PlainFactory {
	public VideoController createController(Context context) {
		return new MercuryVideoPlayer(context);
	}
}
