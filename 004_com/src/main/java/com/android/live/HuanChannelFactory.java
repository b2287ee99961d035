package com.android.live;

import android.content.Context;

/**
 * The Huan broadband box, driven through its live-control service.
 */
public class HuanChannelFactory {
    public ChannelController createController(Context context) {
        return new HuanChannelController(context);
    }
}
