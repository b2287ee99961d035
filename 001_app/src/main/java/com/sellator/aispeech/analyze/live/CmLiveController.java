package com.sellator.aispeech.analyze.live;

import android.content.Context;

import com.android.live.KeyEventChannelController;

/**
 * No protocol of this app is known: a key-event controller; the registry also uses it for com.live.zd and com.vst.live.
 */
public class CmLiveController {
    public LiveChannel createLiveChannel(Context context) {
        return new PluginLiveChannel(new KeyEventChannelController(context, "com.cm.live"));
    }
}
