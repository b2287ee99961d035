package com.sellator.aispeech.analyze.video;

import android.content.Context;

/**
 * Each call returns a new handler bound to the given context.
 */
public class YouTubeVideoFactory {
    public VideoController createHandler(Context context) {
        return new YouTubeVideoHandler(context);
    }
}
