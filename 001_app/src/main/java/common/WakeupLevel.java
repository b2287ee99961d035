package common;

/** The "asr.wakeup" extra of a speech session: NONE for a key press, above it for a voice wake-up. */
public class WakeupLevel {
    public static final int NONE = 0;
}
