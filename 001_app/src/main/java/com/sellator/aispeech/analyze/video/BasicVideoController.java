package com.sellator.aispeech.analyze.video;

import android.content.Context;

/**
 * Makes the controller of the type-2 apps, which records the apps that answered a search as type 2.
 */
public class BasicVideoController {
    public VideoController createController(Context context) {
        return new ShenmaVideoHandler(context);
    }
}
