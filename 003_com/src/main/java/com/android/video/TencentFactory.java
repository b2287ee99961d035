package com.android.video;

import android.content.Context;

/**
 * Makes the controller shared by the Tencent video packages.
 */
public class TencentFactory {
	public VideoController createController(Context context) {
		return new HostVideoController(context, new com.sellator.aispeech.analyze.video.AppSearchController(context, "com.ktcp.video"));
	}
}
