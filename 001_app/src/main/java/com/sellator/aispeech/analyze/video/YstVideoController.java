package com.sellator.aispeech.analyze.video;

import android.content.Context;

/**
 * Makes the Bilibili TV app controller.
 */
public class YstVideoController {
    public VideoController createController(Context context) {
        return new AppSearchController(context, "com.xiaodianshi.tv.yst");
    }
}
