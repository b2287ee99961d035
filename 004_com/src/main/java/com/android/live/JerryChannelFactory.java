package com.android.live;

import android.content.Context;

/**
 * The Jerry live apps, driven by liveplay2 broadcasts.
 */
public class JerryChannelFactory {
    public ChannelController createController(Context context) {
        return new JerryLiveController(context);
    }
}
