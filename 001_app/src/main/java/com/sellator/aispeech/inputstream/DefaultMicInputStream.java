package com.sellator.aispeech.inputstream;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.sellator.aispeech.log.MyLog;

import java.io.IOException;
import java.io.InputStream;

/** The device microphone as a stream of 16 kHz, 16-bit mono little-endian PCM. */
public class DefaultMicInputStream extends InputStream {
    private static final String TAG = "DefaultMicInputStream";
    public static final int SAMPLE_RATE = 16000;
    private static DefaultMicInputStream instance;

    private final int audioSource;
    private AudioRecord recorder;
    private boolean releaseRecorder = true;
    private int pendingByte = -1;

    protected DefaultMicInputStream(int audioSource) {
        this.audioSource = audioSource;
    }

    /** The microphone stream, or null when the recorder can't be set up. */
    public static synchronized DefaultMicInputStream getInstance() {
        if (instance == null) {
            instance = new DefaultMicInputStream(MediaRecorder.AudioSource.MIC);
        }
        return instance.openRecorder() ? instance : null;
    }

    protected synchronized boolean openRecorder() {
        if (recorder != null) {
            return true;
        }
        try {
            int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord record = new AudioRecord(audioSource, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, SAMPLE_RATE * 2));
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                return false;
            }
            recorder = record;
            return true;
        } catch (Exception ex) {
            MyLog.e(TAG, "open recorder: " + ex);
            return false;
        }
    }

    /** Whether close() releases the recorder (true) or keeps it for the next session (false). */
    public void validReleaseRecorder(boolean release) {
        releaseRecorder = release;
    }

    /** Starts capture afresh. */
    @Override
    public synchronized void reset() throws IOException {
        if (!openRecorder()) {
            throw new IOException("microphone not available");
        }
        if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            recorder.stop();
        }
        pendingByte = -1;
        recorder.startRecording();
    }

    @Override
    public int read() throws IOException {
        if (pendingByte >= 0) {
            int value = pendingByte;
            pendingByte = -1;
            return value;
        }
        byte[] two = new byte[2];
        if (read(two, 0, 2) != 2) {
            return -1;
        }
        pendingByte = two[1] & 0xff;
        return two[0] & 0xff;
    }

    /** Reads up to len bytes of PCM; 0 or less when none came. */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (pendingByte >= 0 && len > 0) {
            b[off] = (byte) pendingByte;
            pendingByte = -1;
            return 1;
        }
        AudioRecord record = recorder;
        if (record == null || record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            return 0;
        }
        return record.read(b, off, len & ~1);
    }

    /** Stops capture; IllegalStateException when the recorder is broken. */
    @Override
    public synchronized void close() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } finally {
            if (releaseRecorder) {
                recorder.release();
                recorder = null;
            }
        }
    }
}
