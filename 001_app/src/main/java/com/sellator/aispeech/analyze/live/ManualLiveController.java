package com.sellator.aispeech.analyze.live;

import android.content.Context;

import com.android.live.KeyEventChannelController;

/**
 * An app registered by name at run time; the registry sets its package and name.
 */
public class ManualLiveController {
    public LiveChannel createLiveChannel(Context context) {
        return new PluginLiveChannel(new KeyEventChannelController(context, null));
    }
}
