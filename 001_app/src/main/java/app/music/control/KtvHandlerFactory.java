/*
 * Creates a new KtvMusicHandler for the given context on each createHandler call.
 */
package app.music.control;

import android.content.Context;

public class KtvHandlerFactory {
    
    public MusicAppHandler createHandler(Context context) {
        MusicAppHandler handler = null;
        
        handler = new KtvMusicHandler(context);
        
        return handler;
    }
}
