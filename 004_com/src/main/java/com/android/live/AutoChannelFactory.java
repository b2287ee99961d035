package com.android.live;

import android.content.Context;

/**
 * An app registered automatically; the registry sets its package.
 */
public class AutoChannelFactory {
    public ChannelController createController(Context context) {
        return new KeyEventChannelController(context, null);
    }
}
