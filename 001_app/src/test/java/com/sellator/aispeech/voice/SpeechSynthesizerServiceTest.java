package com.sellator.aispeech.voice;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;

import com.sellator.aispeech.google.GoogleSpeechSynthesizerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Speech output: text through TextToSpeech, named prompts and URLs through MediaPlayer, cancel. */
@RunWith(RobolectricTestRunner.class)
public class SpeechSynthesizerServiceTest {
    private final VoiceTestSupport t = new VoiceTestSupport();
    private ServiceController<GoogleSpeechSynthesizerService> service;

    @Before
    public void setUp() {
        // a preparation delay: the service sets its prepared listener after prepareAsync, on a thread of its own
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 100));
        service = Robolectric.buildService(GoogleSpeechSynthesizerService.class).create();
    }

    private void send(String... extras) {
        service.withIntent(VoiceTestSupport.intent(t.app, GoogleSpeechSynthesizerService.class, extras)).startCommand(0, 1);
    }

    private MediaPlayer player() {
        return ReflectionHelpers.getField(service.get(), "mediaPlayer");
    }

    @Test
    public void speaksTextPlaysPromptsAndUrlsAndCancelStopsThem() throws Exception {
        send("asr.audio.text", "the weather is fine");
        // the engine reports ready after the text came: the text waits for it
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(t.runUntil(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null
                && "the weather is fine".equals(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText())));

        send("asr.audio.play", "vf_no_voice_detected_en.mp3");
        assertTrue(t.runUntil(() -> player() != null && player().isPlaying()));
        assertTrue(new java.io.File(t.app.getCacheDir(), "vf_no_voice_detected_en.mp3").length() > 0);

        send("asr.audio.url", "http://127.0.0.1:1/answer.mp3");
        assertTrue(t.runUntil(() -> player() != null && player().isPlaying()
                && DataSource.toDataSource("http://127.0.0.1:1/answer.mp3").equals(shadowOf(player()).getDataSource())));

        send("asr.audio", "asr.audio.cancel");
        assertNull(player());
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isStopped());
    }
}
