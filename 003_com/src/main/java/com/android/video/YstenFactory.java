package com.android.video;

import android.content.Context;

/**
 * Makes the Ysten app controller.
 */
public class YstenFactory {
	public VideoController createController(Context context) {
		return new HostVideoController(context, new com.sellator.aispeech.analyze.video.AppSearchController(context, "tv.ysten.xinba.yiban"));
	}
}
