package com.sellator.aispeech.analyze.live;

import android.content.Context;

/**
 * The YBY/EVPAD live apps, driven through the Jupiter control service.
 */
public class StandardLiveController {
    public LiveChannel createLiveChannel(Context context) {
        return new MercuryLiveSource(context);
    }
}
