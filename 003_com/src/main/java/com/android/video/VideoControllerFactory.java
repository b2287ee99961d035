/*
 * Always builds a MovieNnVideoPlayer, whatever context is supplied.
 */
package com.android.video;

import android.content.Context;

public class VideoControllerFactory {
    public VideoController createController(Context context) {
        return new MovieNnVideoPlayer(context);
    }
}
