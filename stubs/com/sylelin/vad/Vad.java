// Stand-in for the native voice-activity detector library (not served here): an energy detector.
// A frame is speech when its RMS passes the mode's floor and stands well above the tracked noise floor.
// onSilence fires once other frames have run on for the end timeout, and only that starts the speech count
// again: onSpeech fires once speech frames add up to the begin timeout, short dips inside a word included.
package com.sylelin.vad;

public class Vad {
    private final VadConfig config;
    private boolean started;
    private double noiseFloor;
    private int speechMs;
    private int silenceMs;

    public Vad(VadConfig config) {
        this.config = config;
    }

    public boolean isReady() {
        return config != null;
    }

    public void start() {
        started = true;
        noiseFloor = 0;
        speechMs = 0;
        silenceMs = 0;
    }

    public void stop() {
        started = false;
    }

    public void process(short[] frame, VadListener listener) {
        if (!started) {
            throw new IllegalStateException("vad not started");
        }
        if (frame.length != config.frameSize.samples) {
            throw new IllegalArgumentException("frame size " + frame.length);
        }
        double sum = 0;
        for (short s : frame) {
            sum += (double) s * s;
        }
        double rms = Math.sqrt(sum / frame.length);
        boolean speech = rms >= config.mode.minRms && (noiseFloor == 0 || rms >= noiseFloor * config.mode.overNoise);
        if (!speech) {
            // the floor follows quiet frames quickly and drifts up slowly
            noiseFloor = noiseFloor == 0 || rms < noiseFloor ? Math.max(rms, 1) : noiseFloor * 0.95 + rms * 0.05;
        }
        int frameMs = config.frameSize.samples * 1000 / config.sampleRate.hz;
        if (speech) {
            silenceMs = 0;
            speechMs += frameMs;
            if (speechMs >= config.beginTimeoutMs) {
                listener.onSpeech();
            }
        } else {
            silenceMs += frameMs;
            if (silenceMs >= config.endTimeoutMs) {
                speechMs = 0;
                listener.onSilence();
            }
        }
    }
}
