/*
 * Returns a new YouTubeMusicHandler bound to the given context each time createHandler is called.
 */
package app.music.control;

import android.content.Context;

public class YouTubeHandlerFactory {
    
    public MusicAppHandler createHandler(Context context) {
        MusicAppHandler handler = null;
        
        handler = new YouTubeMusicHandler(context);
        
        return handler;
    }
}
