package com.android.video;

import android.content.Context;

/**
 * Makes the Bilibili TV app controller.
 */
public class BilibiliFactory {
	public VideoController createController(Context context) {
		return new AppSearchVideoController(context, "com.xiaodianshi.tv.yst");
	}
}
