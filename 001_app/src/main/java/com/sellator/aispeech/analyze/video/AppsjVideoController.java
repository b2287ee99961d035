package com.sellator.aispeech.analyze.video;

import android.content.Context;

/**
 * Makes the controller of the appsj apps.
 */
public class AppsjVideoController {
    public VideoController createController(Context context) {
        return new AppSearchController(context, "com.chengchengtv.appsj");
    }
}
