package com.android.video;

import android.content.Context;

/**
 * Makes the Letv search app controller.
 */
public class LetvFactory {
	public VideoController createController(Context context) {
		return new AppSearchVideoController(context, "com.letv.leso");
	}
}
