package com.sellator.aispeech.analyze.video;

import android.content.Context;

/**
 * Makes the iQiyi/GITV controller; its own package is com.gitvvideo.weihaoapk.
 */
public class WeihaoVideoController {
    public VideoController createController(Context context) {
        return new VideoAppHandler(context);
    }
}
