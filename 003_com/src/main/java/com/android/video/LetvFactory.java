package com.android.video;

import android.content.Context;

/**
 * Makes the Letv search app controller.
 */
public class LetvFactory {
	public VideoController createController(Context context) {
		return new HostVideoController(context, new com.sellator.aispeech.analyze.video.AppSearchController(context, "com.letv.leso"));
	}
}
