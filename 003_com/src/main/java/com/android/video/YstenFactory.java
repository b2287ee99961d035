package com.android.video;

import android.content.Context;

/**
 * Makes the Ysten app controller.
 */
public class YstenFactory {
	public VideoController createController(Context context) {
		return new AppSearchVideoController(context, "tv.ysten.xinba.yiban");
	}
}
