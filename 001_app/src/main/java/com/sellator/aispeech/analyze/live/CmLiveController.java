package com.sellator.aispeech.analyze.live;

import android.content.Context;

/**
 * No protocol of this app is known: a key-event controller; the registry also uses it for com.live.zd and com.vst.live.
 */
public class CmLiveController {
    public LiveChannel createLiveChannel(Context context) {
        return new KeyEventLiveChannel(context, "com.cm.live");
    }
}
