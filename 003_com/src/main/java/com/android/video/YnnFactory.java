/*
 * Builds a new YnnVideoController for the given Context on each call.
 */
package com.android.video;

import android.content.Context;

public class YnnFactory {
	public VideoController createController(Context context) {
		return new YnnVideoController(context);
	}
}
