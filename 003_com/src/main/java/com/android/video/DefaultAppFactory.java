package com.android.video;

import android.content.Context;

/**
 * Makes the controller of an app registered at run time; the registry sets the package and category.
 */
public class DefaultAppFactory {
	public VideoController createController(Context context) {
		return new HostVideoController(context, new com.sellator.aispeech.analyze.video.AppSearchController(context, null));
	}
}
