package com.android.video;

import android.content.Context;

/**
 * Makes the controller shared by the Tencent video packages.
 */
public class TencentFactory {
	public VideoController createController(Context context) {
		return new AppSearchVideoController(context, "com.ktcp.video");
	}
}
