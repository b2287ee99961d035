package com.android.video;

import android.content.Context;

/**
 * Makes the controller of the appsj apps.
 */
public class ChengchengFactory {
	public VideoController createController(Context context) {
		return new AppSearchVideoController(context, "com.chengchengtv.appsj");
	}
}
