/*
 * Builds a fresh SpotifyMusicHandler bound to the supplied context whenever createHandler runs.
 */
package app.music.control;

import android.content.Context;

public class SpotifyHandlerFactory {
    public MusicAppHandler createHandler(Context context) {
        MusicAppHandler handler = null;

        handler = new SpotifyMusicHandler(context);

        return handler;
    }
}
