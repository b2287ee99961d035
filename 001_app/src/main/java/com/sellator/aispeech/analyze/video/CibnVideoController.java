package com.sellator.aispeech.analyze.video;

import android.content.Context;

/**
 * Makes the CIBN/Youku controller (com.cibn.tv unless the registry sets another).
 */
public class CibnVideoController {
    public VideoController createController(Context context) {
        return new CibnVideoHandler(context);
    }
}
