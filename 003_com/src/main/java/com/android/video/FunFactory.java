package com.android.video;

import android.content.Context;

/**
 * Makes the BesTV / Fun app controller.
 */
public class FunFactory {
	public VideoController createController(Context context) {
		return new HostVideoController(context, new com.sellator.aispeech.analyze.video.AppSearchController(context, "com.bestv.ott"));
	}
}
