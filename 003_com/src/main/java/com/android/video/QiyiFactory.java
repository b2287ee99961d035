package com.android.video;

import android.content.Context;

/**
 * Makes the iQiyi phone/pad app controller.
 */
public class QiyiFactory {
	public VideoController createController(Context context) {
		return new HostVideoController(context, new com.sellator.aispeech.analyze.video.AppSearchController(context, "com.qiyi.video.pad"));
	}
}
