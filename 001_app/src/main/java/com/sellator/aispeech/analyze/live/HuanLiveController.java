package com.sellator.aispeech.analyze.live;

import android.content.Context;

/**
 * The Huan broadband box, driven through its live-control service.
 */
public class HuanLiveController {
    public LiveChannel createLiveChannel(Context context) {
        return new HuantvLiveSource(context);
    }
}
