package com.sellator.aispeech.aimic;

import android.media.MediaRecorder;

import com.sellator.aispeech.inputstream.DefaultMicInputStream;

/** The smart (far-field) microphone used in wake-up sessions: the recogniser's audio source, same PCM format. */
public class AIMicInputStream extends DefaultMicInputStream {
    private static AIMicInputStream instance;

    private AIMicInputStream() {
        super(MediaRecorder.AudioSource.VOICE_RECOGNITION);
    }

    /** The smart microphone stream, or null when it can't be set up. */
    public static synchronized AIMicInputStream getInstance() {
        if (instance == null) {
            instance = new AIMicInputStream();
        }
        return instance.openRecorder() ? instance : null;
    }
}
