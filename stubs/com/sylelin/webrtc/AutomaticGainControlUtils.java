// Stand-in for the native WebRTC gain-control wrapper (not served here), in Java: fixed digital gain
// (the compression gain) that a limiter holds under the target level, with the gain falling at once
// and rising slowly from frame to frame. Handles name the states made by agcCreate.
package com.sylelin.webrtc;

import java.util.HashMap;

public class AutomaticGainControlUtils {
    private static class State {
        double targetPeak = 32767;
        double gain = 1;
        double maxGain = 1;
        boolean limiter = true;
    }

    private final HashMap<Long, State> states = new HashMap<>();
    private long nextHandle = 1;

    public boolean isAvailable() {
        return true;
    }

    public synchronized long agcCreate() {
        long handle = nextHandle++;
        states.put(handle, new State());
        return handle;
    }

    public synchronized int agcInit(long handle, int minLevel, int maxLevel, int agcMode, int fs) {
        State st = states.get(handle);
        if (st == null || minLevel > maxLevel) {
            return -1;
        }
        return 0;
    }

    /** targetLevelDbfs: peak level to keep under, in dB below full scale; compressionGaindB: gain applied. */
    public synchronized int agcSetConfig(long handle, short targetLevelDbfs, short compressionGaindB, boolean limiterEnable) {
        State st = states.get(handle);
        if (st == null || targetLevelDbfs < 0 || compressionGaindB < 0) {
            return -1;
        }
        st.targetPeak = 32767 * Math.pow(10, -targetLevelDbfs / 20.0);
        st.maxGain = Math.pow(10, compressionGaindB / 20.0);
        st.gain = st.maxGain;
        st.limiter = limiterEnable;
        return 0;
    }

    public synchronized int agcProcess(long handle, short[] in, int numBands, int samples, short[] out,
                                       int inMicLevel, int outMicLevel, int echo, boolean saturationWarning) {
        State st = states.get(handle);
        if (st == null || samples > in.length || samples > out.length) {
            return -1;
        }
        int peak = 1;
        for (int i = 0; i < samples; i++) {
            peak = Math.max(peak, Math.abs(in[i]));
        }
        double wanted = st.limiter ? Math.min(st.maxGain, st.targetPeak / peak) : st.maxGain;
        // attack at once, release slowly
        st.gain = wanted < st.gain ? wanted : st.gain + (wanted - st.gain) * 0.1;
        for (int i = 0; i < samples; i++) {
            double v = in[i] * st.gain;
            out[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(v)));
        }
        return 0;
    }

    public synchronized void agcFree(long handle) {
        states.remove(handle);
    }
}
