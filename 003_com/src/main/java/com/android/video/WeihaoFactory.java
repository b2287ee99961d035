package com.android.video;

import android.content.Context;

/**
 * Makes the iQiyi/GITV TV controller.
 */
public class WeihaoFactory {
	public VideoController createController(Context context) {
		return new HostVideoController(context, new com.sellator.aispeech.analyze.video.VideoAppHandler(context));
	}
}
