package com.sellator.aispeech.analyze.video;

import android.content.Context;

/**
 * Makes the iQiyi phone/pad app controller.
 */
public class QiyiVideoController {
    public VideoController createController(Context context) {
        return new AppSearchController(context, "com.qiyi.video.pad");
    }
}
