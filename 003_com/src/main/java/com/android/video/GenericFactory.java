package com.android.video;

import android.content.Context;

/**
 * Makes the controller of the TV-box apps; the registry sets the package and launch wait.
 */
public class GenericFactory {
	public VideoController createController(Context context) {
		return new HostVideoController(context, new com.sellator.aispeech.analyze.video.AppSearchController(context, null));
	}
}
