package com.sellator.aispeech.sylelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.spreada.utils.chinese.ZHConverter;
import com.sylelin.vad.Vad;
import com.sylelin.vad.VadConfig;
import com.sylelin.vad.VadListener;
import com.sylelin.webrtc.AutomaticGainControlUtils;
import com.sylelin.webrtc.NoiseSuppressorUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the recording loop of AsrRecogService rests on: VAD timeouts, gain control, noise suppression. */
@RunWith(RobolectricTestRunner.class)
public class AudioRulesTest {
    private static short[] tone(int amplitude) {
        short[] f = new short[160];
        for (int i = 0; i < f.length; i++) {
            f[i] = (short) (amplitude * Math.sin(2 * Math.PI * 440 * i / 16000.0));
        }
        return f;
    }

    private static int peak(short[] f) {
        int p = 0;
        for (short s : f) {
            p = Math.max(p, Math.abs(s));
        }
        return p;
    }

    @Test
    public void vadWaitsForTheBeginAndEndTimeoutsAndIgnoresNoise() {
        Vad vad = new Vad(VadConfig.newBuilder().setSampleRate(VadConfig.SampleRate.SAMPLE_RATE_16K)
                .setFrameSize(VadConfig.FrameSize.FRAME_SIZE_160).setMode(VadConfig.Mode.VERY_AGGRESSIVE)
                .setBeginTimeout(500).setEndTimeout(500).build());
        int[] counts = new int[2];
        VadListener l = new VadListener() {
            public void onSpeech() { counts[0]++; }
            public void onSilence() { counts[1]++; }
        };
        vad.start();
        for (int i = 0; i < 100; i++) vad.process(tone(200), l);      // 1 s of low noise
        assertEquals(0, counts[0]);
        int silences = counts[1];
        assertTrue(silences > 0);
        for (int i = 0; i < 30; i++) vad.process(tone(8000), l);      // 300 ms burst: too short
        for (int i = 0; i < 50; i++) vad.process(tone(200), l);      // 500 ms of silence ends it
        assertEquals(0, counts[0]);
        for (int i = 0; i < 45; i++) vad.process(tone(8000), l);
        for (int i = 0; i < 5; i++) vad.process(tone(200), l);       // a dip inside a word
        for (int i = 0; i < 4; i++) vad.process(tone(8000), l);
        assertEquals(0, counts[0]);
        vad.process(tone(8000), l);                                   // 500 ms of speech
        assertEquals(1, counts[0]);
        int before = counts[1];
        for (int i = 0; i < 49; i++) vad.process(tone(200), l);
        assertEquals(before, counts[1]);
        vad.process(tone(200), l);                                    // 500 ms of silence
        assertEquals(before + 1, counts[1]);
    }

    @Test
    public void agcRaisesQuietSpeechAndItsLimiterHoldsLoudSpeechUnderTheTarget() {
        AutomaticGainControlUtils agc = new AutomaticGainControlUtils();
        long h = agc.agcCreate();
        agc.agcInit(h, 0, 255, 3, 16000);
        agc.agcSetConfig(h, (short) 3, (short) 12, true);
        short[] out = new short[160];
        agc.agcProcess(h, tone(1000), 1, 160, out, 0, 0, 0, false);
        assertEquals(3981, peak(out), 40);                            // +12 dB
        for (int i = 0; i < 5; i++) agc.agcProcess(h, tone(30000), 1, 160, out, 0, 0, 0, false);
        assertTrue(peak(out) <= 23197);                               // -3 dBFS, no clipping
        assertTrue(peak(out) > 22000);
    }

    @Test
    public void noiseSuppressorDampsSteadyNoiseButKeepsSpeech() {
        NoiseSuppressorUtils ns = new NoiseSuppressorUtils();
        long h = ns.nsxCreate();
        ns.nsxInit(h, 16000);
        ns.nsxSetPolicy(h, 2);
        short[] out = new short[160];
        for (int i = 0; i < 20; i++) ns.nsxProcess(h, tone(500), 1, out);
        assertTrue(peak(out) < 500 / 4);                              // at least 12 dB down
        for (int i = 0; i < 5; i++) ns.nsxProcess(h, tone(10000), 1, out);
        assertTrue(peak(out) > 9000);
    }

    @Test
    public void zhConverterTurnsTraditionalIntoSimplifiedAndBack() {
        assertEquals("打开电视", ZHConverter.getInstance(ZHConverter.SIMPLIFIED).convert("打開電視"));
        assertEquals("打開電視", ZHConverter.getInstance(ZHConverter.TRADITIONAL).convert("打开电视"));
    }
}
