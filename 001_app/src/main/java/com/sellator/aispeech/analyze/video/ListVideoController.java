package com.sellator.aispeech.analyze.video;

import android.content.Context;

/**
 * Makes the controller of the channel's vod apps (com.android.v5.vod.*, com.yby.*), driven through JupiterController.
 */
public class ListVideoController {
    public VideoController createController(Context context) {
        return new MercuryVideoController(context);
    }
}
