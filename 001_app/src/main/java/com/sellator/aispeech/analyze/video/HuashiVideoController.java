package com.sellator.aispeech.analyze.video;

import android.content.Context;

/**
 * Makes the Huashi app controller.
 */
public class HuashiVideoController {
    public VideoController createController(Context context) {
        return new AppSearchController(context, "tv.huashi.jetsenx.jetsenfilx.hdtv");
    }
}
