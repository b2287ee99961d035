package session;

import android.content.Context;

/** Marks the start of each speech session (key press or dictation start): a new session id and time. */
public class SessionController {
    private static SessionController instance;
    private int sessionId;
    private long startTime;

    private SessionController() {
    }

    public static synchronized SessionController create(Context context) {
        if (instance == null) {
            instance = new SessionController();
        }
        return instance;
    }

    public synchronized void start() {
        sessionId++;
        startTime = System.currentTimeMillis();
    }
}
