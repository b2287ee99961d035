package com.android.video;

import android.content.Context;

/**
 * Makes the CIBN/Youku controller.
 */
public class CibnFactory {
	public VideoController createController(Context context) {
		return new HostVideoController(context, new com.sellator.aispeech.analyze.video.CibnVideoHandler(context));
	}
}
