package com.sellator.aispeech.analyze.video;

import android.content.Context;

/**
 * Makes the Ysten app controller.
 */
public class YistenVideoController {
    public VideoController createController(Context context) {
        return new AppSearchController(context, "tv.ysten.xinba.yiban");
    }
}
