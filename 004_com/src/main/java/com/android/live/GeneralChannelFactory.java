package com.android.live;

import android.content.Context;

/**
 * An app described by LiveDataInfo; the registry sets its package.
 */
public class GeneralChannelFactory {
    public ChannelController createController(Context context) {
        return new KeyEventChannelController(context, null);
    }
}
