package com.sellator.aispeech.analyze.video;

import android.content.Context;

/**
 * Makes the Letv search app controller.
 */
public class LesoVideoController {
    public VideoController createController(Context context) {
        return new AppSearchController(context, "com.letv.leso");
    }
}
