package com.sellator.aispeech.analyze.live;

import android.content.Context;

/**
 * The Jerry live apps, driven by liveplay2 broadcasts.
 */
public class JerryLiveController {
    public LiveChannel createLiveChannel(Context context) {
        return new PluginLiveChannel(new com.android.live.JerryLiveController(context));
    }
}
