package com.sellator.aispeech.analyze.live;

import android.content.Context;

/**
 * An app registered automatically; the registry sets its package.
 */
public class DefaultLiveController {
    public LiveChannel createLiveChannel(Context context) {
        return new KeyEventLiveChannel(context, null);
    }
}
