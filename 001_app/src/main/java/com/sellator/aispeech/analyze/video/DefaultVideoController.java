package com.sellator.aispeech.analyze.video;

import android.content.Context;

/**
 * Makes the controller of the TV-box apps (type 1); the registry sets the package and launch wait.
 */
public class DefaultVideoController {
    public VideoController createController(Context context) {
        return new AppSearchController(context, null);
    }
}
