package com.android.video;

import android.content.Context;

/**
 * Makes the Dangbei video app controller; the registry keys it by the package it reports.
 */
public class DangbeiFactory {
	public VideoController createController(Context context) {
		return new HostVideoController(context, new com.sellator.aispeech.analyze.video.AppSearchController(context, "com.dangbei.video"));
	}
}
