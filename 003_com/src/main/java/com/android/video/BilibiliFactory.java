package com.android.video;

import android.content.Context;

/**
 * Makes the Bilibili TV app controller.
 */
public class BilibiliFactory {
	public VideoController createController(Context context) {
		return new HostVideoController(context, new com.sellator.aispeech.analyze.video.AppSearchController(context, "com.xiaodianshi.tv.yst"));
	}
}
