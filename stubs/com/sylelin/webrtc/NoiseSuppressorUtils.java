// Stand-in for the native WebRTC noise-suppression wrapper (not served here), in Java: it tracks the
// noise floor of the frames (minimum level, slowly rising) and scales each frame by a Wiener-like gain
// (signal power over signal-plus-noise power), never below the policy's floor (0..3 = 6, 10, 15, 20 dB).
package com.sylelin.webrtc;

import java.util.HashMap;

public class NoiseSuppressorUtils {
    private static final double[] POLICY_FLOOR_DB = {6, 10, 15, 20};

    private static class State {
        double minGain = Math.pow(10, -POLICY_FLOOR_DB[0] / 20);
        double noise;
        double gain = 1;
    }

    private final HashMap<Long, State> states = new HashMap<>();
    private long nextHandle = 1;

    public boolean isAvailable() {
        return true;
    }

    public synchronized long nsxCreate() {
        long handle = nextHandle++;
        states.put(handle, new State());
        return handle;
    }

    public synchronized int nsxInit(long handle, int fs) {
        State st = states.get(handle);
        if (st == null) {
            return -1;
        }
        st.noise = 0;
        st.gain = 1;
        return 0;
    }

    public synchronized int nsxSetPolicy(long handle, int mode) {
        State st = states.get(handle);
        if (st == null || mode < 0 || mode >= POLICY_FLOOR_DB.length) {
            return -1;
        }
        st.minGain = Math.pow(10, -POLICY_FLOOR_DB[mode] / 20);
        return 0;
    }

    public synchronized int nsxProcess(long handle, short[] in, int numBands, short[] out) {
        State st = states.get(handle);
        if (st == null || out.length < in.length) {
            return -1;
        }
        double power = 1;
        for (short s : in) {
            power += (double) s * s;
        }
        power /= in.length;
        st.noise = st.noise == 0 || power < st.noise ? power : st.noise * 1.02;
        double speech = Math.max(power - st.noise, 0);
        double wanted = Math.max(st.minGain, speech / power);
        st.gain = st.gain * 0.5 + wanted * 0.5;
        for (int i = 0; i < in.length; i++) {
            out[i] = (short) Math.round(in[i] * st.gain);
        }
        return 0;
    }

    public synchronized void nsxFree(long handle) {
        states.remove(handle);
    }
}
