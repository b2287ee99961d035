package com.sellator.aispeech.analyze.live;

import android.content.Context;

import com.android.live.KeyEventChannelController;

/**
 * No protocol of this app is known: a key-event controller; shared by the three Buka packages.
 */
public class BukaLiveController {
    public LiveChannel createLiveChannel(Context context) {
        return new PluginLiveChannel(new KeyEventChannelController(context, "bukatv.com"));
    }
}
