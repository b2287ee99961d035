/*
 * Supplies the ChannelController in use: createController returns a new MercuryLiveController
 * bound to the given context.
 */
package com.android.live;

import android.content.Context;

public class LiveControllerFactory {
    public ChannelController createController(Context context) {
        return new MercuryLiveController(context);
    }
}
