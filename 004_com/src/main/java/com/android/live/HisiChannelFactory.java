package com.android.live;

import android.content.Context;

/**
 * The Lingxi TV app (com.hisilicon.tvui), driven through the TV manager.
 */
public class HisiChannelFactory {
    public ChannelController createController(Context context) {
        return new LingxiChannelController(context);
    }
}
