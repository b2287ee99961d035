/*
 * Gives every caller a new MovienVideoController bound to the given context.
 */
package com.sellator.aispeech.analyze.video;

import android.content.Context;

public class VideoControllerFactory {
    public VideoController createController(Context context) {
        return new MovienVideoController(context);
    }
}
