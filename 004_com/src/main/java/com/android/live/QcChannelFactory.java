package com.android.live;

import android.content.Context;

/**
 * No protocol of this app is known: a key-event controller.
 */
public class QcChannelFactory {
    public ChannelController createController(Context context) {
        return new KeyEventChannelController(context, "com.qclive.tv");
    }
}
