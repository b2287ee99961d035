package com.sellator.aispeech.analyze.video;

import android.content.Context;

/**
 * Makes the controller shared by the three Tencent video packages.
 */
public class KtcpVideoController {
    public VideoController createController(Context context) {
        return new AppSearchController(context, "com.ktcp.video");
    }
}
