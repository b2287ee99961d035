package app.music.control;

import android.content.Context;

public class DefaultMusicController {
    /**
     * Returns a new DefaultMusicHandler; the caller gives it its package.
     */
    public MusicAppHandler createHandler(Context context) {
        MusicAppHandler handler = new DefaultMusicHandler(context);
        return handler;
    }
}
