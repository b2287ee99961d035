package com.sellator.aispeech.analyze.live;

import android.content.Context;

import com.android.live.KeyEventChannelController;

/**
 * An app registered automatically; the registry sets its package.
 */
public class DefaultLiveController {
    public LiveChannel createLiveChannel(Context context) {
        return new PluginLiveChannel(new KeyEventChannelController(context, null));
    }
}
