package com.sellator.aispeech.analyze.video;

import android.content.Context;

/**
 * Makes the Dangbei video app controller; the registry keys it by the package it reports.
 */
public class DangbeiVideoController {
    public VideoController createController(Context context) {
        return new AppSearchController(context, "com.dangbei.video");
    }
}
