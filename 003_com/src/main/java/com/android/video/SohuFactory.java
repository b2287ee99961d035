package com.android.video;

import android.content.Context;

/**
 * Makes the Sohu controller.
 */
public class SohuFactory {
	public VideoController createController(Context context) {
		return new AppSearchVideoController(context, "com.sohuott.tv.vod");
	}
}
