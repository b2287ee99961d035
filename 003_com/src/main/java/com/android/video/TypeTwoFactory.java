package com.android.video;

import android.content.Context;

/**
 * Makes the controller of the type-2 apps.
 */
public class TypeTwoFactory {
	public VideoController createController(Context context) {
		return new HostVideoController(context, new com.sellator.aispeech.analyze.video.ShenmaVideoHandler(context));
	}
}
