package com.sellator.aispeech.analyze.video;

import android.content.Context;

/**
 * Makes the Netflix controller.
 */
public class NetflixVideoController {
    public VideoController createController(Context context) {
        return new NetflixVideoHandler(context);
    }
}
