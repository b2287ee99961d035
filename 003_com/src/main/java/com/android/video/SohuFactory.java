package com.android.video;

import android.content.Context;

/**
 * Makes the Sohu controller.
 */
public class SohuFactory {
	public VideoController createController(Context context) {
		return new HostVideoController(context, new com.sellator.aispeech.analyze.video.SohuVideoHandler(context));
	}
}
