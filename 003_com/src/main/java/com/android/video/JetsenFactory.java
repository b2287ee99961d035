package com.android.video;

import android.content.Context;

/**
 * Makes the Huashi app controller.
 */
public class JetsenFactory {
	public VideoController createController(Context context) {
		return new AppSearchVideoController(context, "tv.huashi.jetsenx.jetsenfilx.hdtv");
	}
}
