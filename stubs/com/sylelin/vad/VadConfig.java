// Stand-in for the native voice-activity detector library (not served here): its configuration.
package com.sylelin.vad;

public class VadConfig {
    public enum SampleRate {
        SAMPLE_RATE_16K(16000);

        final int hz;

        SampleRate(int hz) {
            this.hz = hz;
        }
    }

    public enum FrameSize {
        FRAME_SIZE_160(160);

        final int samples;

        FrameSize(int samples) {
            this.samples = samples;
        }
    }

    /** How loud a frame must be (RMS of 16-bit samples, and times the noise floor) to count as speech. */
    public enum Mode {
        VERY_AGGRESSIVE(600, 4.0);

        final int minRms;
        final double overNoise;

        Mode(int minRms, double overNoise) {
            this.minRms = minRms;
            this.overNoise = overNoise;
        }
    }

    final SampleRate sampleRate;
    final FrameSize frameSize;
    final Mode mode;
    final int beginTimeoutMs;
    final int endTimeoutMs;

    private VadConfig(Builder b) {
        sampleRate = b.sampleRate;
        frameSize = b.frameSize;
        mode = b.mode;
        beginTimeoutMs = b.beginTimeoutMs;
        endTimeoutMs = b.endTimeoutMs;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private SampleRate sampleRate = SampleRate.SAMPLE_RATE_16K;
        private FrameSize frameSize = FrameSize.FRAME_SIZE_160;
        private Mode mode = Mode.VERY_AGGRESSIVE;
        private int beginTimeoutMs;
        private int endTimeoutMs;

        public Builder setSampleRate(SampleRate sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public Builder setFrameSize(FrameSize frameSize) {
            this.frameSize = frameSize;
            return this;
        }

        public Builder setMode(Mode mode) {
            this.mode = mode;
            return this;
        }

        public Builder setBeginTimeout(int ms) {
            this.beginTimeoutMs = ms;
            return this;
        }

        public Builder setEndTimeout(int ms) {
            this.endTimeoutMs = ms;
            return this;
        }

        public VadConfig build() {
            return new VadConfig(this);
        }
    }
}
