// Stand-in for the native voice-activity detector library (not served here): its listener.
package com.sylelin.vad;

public interface VadListener {
    /** Speech has lasted the config's begin timeout. */
    void onSpeech();

    /** Silence has lasted the config's end timeout. */
    void onSilence();
}
