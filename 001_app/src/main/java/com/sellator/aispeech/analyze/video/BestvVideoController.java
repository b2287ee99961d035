package com.sellator.aispeech.analyze.video;

import android.content.Context;

/**
 * Makes the BesTV / Fun app controller.
 */
public class BestvVideoController {
    public VideoController createController(Context context) {
        return new AppSearchController(context, "com.bestv.ott");
    }
}
