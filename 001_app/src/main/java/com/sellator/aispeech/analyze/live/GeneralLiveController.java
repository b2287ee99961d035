package com.sellator.aispeech.analyze.live;

import android.content.Context;

import com.android.live.KeyEventChannelController;

/**
 * An app described by LiveDataInfo; the registry sets its package.
 */
public class GeneralLiveController {
    public LiveChannel createLiveChannel(Context context) {
        return new PluginLiveChannel(new KeyEventChannelController(context, null));
    }
}
