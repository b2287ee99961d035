package com.sellator.aispeech.analyze.video;

import android.content.Context;

/**
 * Makes the iQiyi/GITV controller for com.gitvdemo.video and com.tvxm.launcher (the registry sets the package).
 */
public class GitvVideoController {
    public VideoController createController(Context context) {
        return new VideoAppHandler(context);
    }
}
