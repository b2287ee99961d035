package com.sellator.aispeech.analyze.video;

import android.content.Context;

/**
 * Makes the Vcinema app controller.
 */
public class VcinemaVideoController {
    public VideoController createController(Context context) {
        return new AppSearchController(context, "com.vcinema.client.tv");
    }
}
