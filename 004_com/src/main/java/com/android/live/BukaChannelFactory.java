package com.android.live;

import android.content.Context;

/**
 * No protocol of this app is known: a key-event controller; shared by the three Buka packages.
 */
public class BukaChannelFactory {
    public ChannelController createController(Context context) {
        return new KeyEventChannelController(context, "bukatv.com");
    }
}
