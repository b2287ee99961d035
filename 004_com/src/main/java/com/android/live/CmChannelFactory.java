package com.android.live;

import android.content.Context;

/**
 * No protocol of this app is known: a key-event controller; the registry also uses it for com.live.zd and com.vst.live.
 */
public class CmChannelFactory {
    public ChannelController createController(Context context) {
        return new KeyEventChannelController(context, "com.cm.live");
    }
}
