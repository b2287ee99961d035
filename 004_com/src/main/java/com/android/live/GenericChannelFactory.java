package com.android.live;

import android.content.Context;

/**
 * An app registered by name at run time; the registry sets its package.
 */
public class GenericChannelFactory {
    public ChannelController createController(Context context) {
        return new KeyEventChannelController(context, null);
    }
}
