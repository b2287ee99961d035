package app.music.control;

import android.content.Context;

public class QqMusicController {
    /**
     * Returns a new DefaultMusicHandler for com.tencent.qqmusictv.
     */
    public MusicAppHandler createHandler(Context context) {
        MusicAppHandler handler = new DefaultMusicHandler(context);
        handler.setPackageName("com.tencent.qqmusictv");
        return handler;
    }
}
