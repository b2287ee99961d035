package com.android.video;

import android.content.Context;

/**
 * Makes the iQiyi phone/pad app controller.
 */
public class QiyiFactory {
	public VideoController createController(Context context) {
		return new AppSearchVideoController(context, "com.qiyi.video.pad");
	}
}
