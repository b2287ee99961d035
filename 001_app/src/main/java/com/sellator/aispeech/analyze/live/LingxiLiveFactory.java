/*
 * Builds a new LingxiLiveChannel, which clears its shared channel cache.
 */
package com.sellator.aispeech.analyze.live;

import android.content.Context;

public class LingxiLiveFactory {
    public LiveChannel createLiveChannel(Context context) {
        return new LingxiLiveChannel(context);
    }
}
