package com.sellator.aispeech.analyze.video;

import android.content.Context;

/**
 * Makes the Sohu controller (com.sohuott.tv.vod unless the registry sets the lite one).
 */
public class SohuVideoController {
    public VideoController createController(Context context) {
        return new SohuVideoHandler(context);
    }
}
