package com.android.video;

import android.content.Context;

/**
 * Makes the iQiyi/GITV controller.
 */
public class GitvDemoFactory {
	public VideoController createController(Context context) {
		return new HostVideoController(context, new com.sellator.aispeech.analyze.video.VideoAppHandler(context));
	}
}
