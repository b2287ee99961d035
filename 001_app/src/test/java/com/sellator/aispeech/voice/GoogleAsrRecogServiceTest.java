package com.sellator.aispeech.voice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;

import com.sellator.aispeech.google.GoogleAsrRecogService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

/** A key-press session through Android's recogniser (a stand-in recogniser component, Robolectric's SpeechRecognizer). */
@RunWith(RobolectricTestRunner.class)
public class GoogleAsrRecogServiceTest {
    private final VoiceTestSupport t = new VoiceTestSupport();
    private ServiceController<GoogleAsrRecogService> service;

    @Before
    public void setUp() throws Exception {
        ComponentName recogniser = new ComponentName("com.example.recogniser", "com.example.recogniser.Service");
        shadowOf(t.app.getPackageManager()).addServiceIfNotPresent(recogniser);
        shadowOf(t.app.getPackageManager()).addIntentFilterForService(recogniser, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        Settings.Secure.putString(t.app.getContentResolver(), "voice_recognition_service", recogniser.flattenToString());
        ShadowSettings.setCanDrawOverlays(true);
        VoiceTestSupport.setLicensed(t.app, true);
        service = Robolectric.buildService(GoogleAsrRecogService.class).create();
    }

    private void send(String... extras) {
        service.withIntent(VoiceTestSupport.intent(t.app, GoogleAsrRecogService.class, extras)).startCommand(0, 1);
    }

    private ShadowSpeechRecognizer recogniser() {
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    @Test
    public void keyPressSessionSendsTheRecognisersTextToSemanticAnalysis() throws Exception {
        send("asr.action", "asr.action.service.init");                 // the warm-up at start
        assertTrue(t.runUntil(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null));
        recogniser().triggerOnReadyForSpeech(new Bundle());
        send("asr.action", "asr.start");
        assertTrue(t.runUntil(() -> t.overlayViews() > 0));
        recogniser().triggerOnReadyForSpeech(new Bundle());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("open settings.")));
        recogniser().triggerOnResults(results);
        assertTrue(t.runUntil(() -> "open settings".equals(t.semanticText())));
        assertFalse(t.sentNoVoicePrompt());
    }
}
