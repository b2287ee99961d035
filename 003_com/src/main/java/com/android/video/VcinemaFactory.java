package com.android.video;

import android.content.Context;

/**
 * Makes the Vcinema app controller.
 */
public class VcinemaFactory {
	public VideoController createController(Context context) {
		return new HostVideoController(context, new com.sellator.aispeech.analyze.video.AppSearchController(context, "com.vcinema.client.tv"));
	}
}
