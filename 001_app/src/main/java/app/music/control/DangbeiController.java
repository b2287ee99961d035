package app.music.control;

import android.content.Context;

public class DangbeiController {
    /**
     * Returns a new DefaultMusicHandler for com.dangbei.dbmusic.
     */
    public MusicAppHandler createHandler(Context context) {
        MusicAppHandler handler = new DefaultMusicHandler(context);
        handler.setPackageName("com.dangbei.dbmusic");
        return handler;
    }
}
