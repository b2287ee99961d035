/*
 * Supplies a new HaiyinVideoHandler, bound to the given context, as a VideoController.
 */
package com.sellator.aispeech.analyze.video;

import android.content.Context;

public class HaiyinVideoFactory {
    public VideoController createHandler(Context context) {
        return new HaiyinVideoHandler(context);
    }
}
