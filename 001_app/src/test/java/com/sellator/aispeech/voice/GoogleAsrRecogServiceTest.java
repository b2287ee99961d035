package com.sellator.aispeech.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.sellator.aispeech.AIMonitorService;
import com.sellator.aispeech.google.GoogleAsrRecogService;
import com.sellator.aispeech.sylelin.LanguageController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

import testing.Local;

/**
 * A key-press session through Android's recogniser (a stand-in recogniser component, Robolectric's SpeechRecognizer),
 * on a zh_CN box: the recogniser is asked for zh_TW and its text turned back into simplified Chinese.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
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
        Local.reset(LanguageController.class);                          // no language chosen: the box's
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
        // Google's engine chosen on the speech page: the monitor sends it the warm-up
        Robolectric.buildService(AIMonitorService.class).create()
                .withIntent(new Intent().putExtra("asr.engine", "asr.engine.google")).startCommand(0, 1);
        service.withIntent(t.lastStarted(GoogleAsrRecogService.class)).startCommand(0, 1);
        assertTrue(t.runUntil(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null));
        recogniser().triggerOnReadyForSpeech(new Bundle());
        send("asr.action", "asr.start");
        assertTrue(t.runUntil(() -> t.overlayViews() > 0));
        recogniser().triggerOnReadyForSpeech(new Bundle());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("打開設置。")));
        recogniser().triggerOnResults(results);
        assertEquals("zh_TW", recogniser().getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertTrue(t.runUntil(() -> "打开设置".equals(t.semanticText())));
        assertFalse(t.sentNoVoicePrompt());
    }
}
