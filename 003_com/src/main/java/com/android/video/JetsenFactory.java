package com.android.video;

import android.content.Context;

/**
 * Makes the Huashi app controller.
 */
public class JetsenFactory {
	public VideoController createController(Context context) {
		return new HostVideoController(context, new com.sellator.aispeech.analyze.video.AppSearchController(context, "tv.huashi.jetsenx.jetsenfilx.hdtv"));
	}
}
