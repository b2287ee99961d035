/*
 * Builds a new MiuiIptvLiveChannel for the given context.
 */
package com.sellator.aispeech.analyze.live;

import android.content.Context;

public class MiuiIptvLiveFactory {
    public LiveChannel createLiveChannel(Context context) {
        return new MiuiIptvLiveChannel(context);
    }
}
