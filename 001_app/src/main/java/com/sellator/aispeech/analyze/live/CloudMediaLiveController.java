package com.sellator.aispeech.analyze.live;

import android.content.Context;

/**
 * No protocol of this app is known: a key-event controller.
 */
public class CloudMediaLiveController {
    public LiveChannel createLiveChannel(Context context) {
        return new KeyEventLiveChannel(context, "com.cloudmedia.videoplayer");
    }
}
