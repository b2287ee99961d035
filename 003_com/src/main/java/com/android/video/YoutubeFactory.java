package com.android.video;

import android.content.Context;

/**
 * Makes the YouTube controller.
 */
public class YoutubeFactory {
	public VideoController createController(Context context) {
		return new YouTubeVideoController(context);
	}
}
