package com.android.video;

import android.content.Context;

/**
 * Makes the controller of the appsj apps.
 */
public class ChengchengFactory {
	public VideoController createController(Context context) {
		return new HostVideoController(context, new com.sellator.aispeech.analyze.video.AppSearchController(context, "com.chengchengtv.appsj"));
	}
}
