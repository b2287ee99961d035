package com.android.video;

import android.content.Context;

/**
 * Makes the BesTV / Fun app controller.
 */
public class FunFactory {
	public VideoController createController(Context context) {
		return new AppSearchVideoController(context, "com.bestv.ott");
	}
}
