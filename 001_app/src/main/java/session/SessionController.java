package session;

import android.content.Context;

/**
 * Marks the start of each speech session (key press or dictation start). Nothing reads a
 * session's id or time, so none is kept.
 */
public class SessionController {
    private static SessionController instance;

    private SessionController() {
    }

    public static synchronized SessionController create(Context context) {
        if (instance == null) {
            instance = new SessionController();
        }
        return instance;
    }

    public void start() {
    }
}
