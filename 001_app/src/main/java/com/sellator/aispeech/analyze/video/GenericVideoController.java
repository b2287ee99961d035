package com.sellator.aispeech.analyze.video;

import android.content.Context;

/**
 * Makes the controller of an app registered at run time; the registry sets the package and launch activity.
 */
public class GenericVideoController {
    public VideoController createController(Context context) {
        return new AppSearchController(context, null);
    }
}
