package com.sellator.aispeech.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.sellator.aispeech.AIMonitorService;

import com.sellator.aispeech.sylelin.AsrRecogService;
import com.sellator.aispeechgl.R;
import com.sharjie.inputmethod.keyboard.KeyboardData;
import com.sharjie.whatsinput.AirInputMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import app.device.AppConfig;
import app.prompt.PromptController;
import asrserver.AsrServer;
import o3.VoiceKeyScanDialog;

/** Sessions of the own engine: microphone, speech server stand-in, and what the service hands on. */
@RunWith(RobolectricTestRunner.class)
public class AsrRecogServiceTest {
    private final VoiceTestSupport t = new VoiceTestSupport();
    private AsrServer server;
    private ServiceController<AsrRecogService> service;
    private ServiceController<AirInputMethod> inputMethod;
    private EditText field;

    @Before
    public void setUp() throws Exception {
        server = new AsrServer(VoiceTestSupport.COMMANDS, 0);
        // the setting that points the code's server host names at this machine
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        AppConfig.shortMicTimeout = true;
        shadowOf(t.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        VoiceTestSupport.setLicensed(t.app, true);
        testing.Local.reset(app.message.MessageQueue.class);     // no messages left from an earlier test
        service = Robolectric.buildService(AsrRecogService.class).create();
    }

    /** The app's input method, started on a text field as the system starts it on the focused one. */
    private AirInputMethod startInputMethod() {
        field = new EditText(t.app);
        inputMethod = Robolectric.buildService(AirInputMethod.class).create();
        ((InputMethod) inputMethod.get().onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(new EditorInfo()), new EditorInfo());
        return inputMethod.get();
    }

    @After
    public void tearDown() {
        if (inputMethod != null) {
            inputMethod.destroy();
        }
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        ShadowAudioRecord.clearSource();
        AppConfig.shortMicTimeout = false;
    }

    private void send(String... extras) {
        service.withIntent(VoiceTestSupport.intent(t.app, AsrRecogService.class, extras)).startCommand(0, 1);
    }

    @Test
    public void voiceKeyPressThroughTheInputMethodPostsTheRecordingAndSendsItsTextToSemanticAnalysis() throws Exception {
        VoiceTestSupport.feedMicrophone(VoiceTestSupport.command("open_settings", 500));
        ReflectionHelpers.setStaticField(PromptController.class, "m_pc", null);
        PromptController.getInstance(t.app).init();                     // as the start task does: unpacks the prompts
        ServiceController<AIMonitorService> monitor = Robolectric.buildService(AIMonitorService.class).create();
        KeyEvent voiceKey = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH, 0, 0, 0, 194);
        new VoiceKeyScanDialog(t.app).onKeyDown(voiceKey.getKeyCode(), voiceKey);     // the key chosen on the status page
        monitor.withIntent(t.lastStarted(AIMonitorService.class)).startCommand(0, 1);
        // The remote's key events reach the input method of the focused field first.
        boolean[] consumed = new boolean[1];
        startInputMethod().onCreateInputMethodSessionInterface().dispatchKeyEvent(0, voiceKey, (seq, handled) -> consumed[0] = handled);
        assertTrue(consumed[0]);
        monitor.withIntent(testing.Local.nextService(i -> "com.sylelin.voiceplus.start".equals(i.getAction()))).startCommand(0, 1);
        service.withIntent(t.lastStarted(AsrRecogService.class)).startCommand(0, 1);     // as Android would start it
        assertTrue(t.runUntil(() -> t.overlayViews() > 0));
        assertTrue(t.runUntil(() -> !TextUtils.isEmpty(t.overlayText(R.id.asr_recognize_msg1))));   // a prompt chip
        assertTrue(t.runUntil(() -> "open settings".equals(t.semanticText())));
        assertEquals(1, server.requests);
        assertFalse(t.sentNoVoicePrompt());
    }

    @Test
    public void silenceATooShortRecordingOrNoNetworkTellTheUserWithoutAsking() throws Exception {
        VoiceTestSupport.feedMicrophone(new short[16000 * 2]);
        send("asr.action", "asr.start");
        assertTrue(t.runUntil(t::sentNoVoicePrompt));
        assertTrue(t.runUntil(() -> t.overlayViews() == 0));
        t.started.clear();
        short[] burst = VoiceTestSupport.command("play_music", 0);
        VoiceTestSupport.feedMicrophone(java.util.Arrays.copyOf(burst, 16000 * 4 / 10));  // 400 ms
        send("asr.action", "asr.start");
        assertTrue(t.runUntil(t::sentNoVoicePrompt));
        assertTrue(t.runUntil(() -> t.overlayViews() == 0));

        shadowOf((ConnectivityManager) t.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        VoiceTestSupport.feedMicrophone(VoiceTestSupport.command("open_settings", 500));
        send("asr.action", "asr.start");
        assertTrue(t.runUntil(() -> t.sent(t.app.getString(R.string.asr_voice_file_network_error))));
        assertTrue(t.runUntil(() -> t.app.getString(R.string.warning_text_network_error).equals(t.overlayText(R.id.asr_warning_msg1))));
        assertEquals(0, server.requests);
        assertEquals(null, t.semanticText());
    }

    @Test
    public void releaseEndsRecordingAndCancelEndsTheSession() throws Exception {
        short[] endless = new short[16000 * 15];
        for (int i = 0; i < endless.length; i++) {
            endless[i] = (short) (6000 * Math.sin(i * 0.1));
        }
        VoiceTestSupport.feedMicrophone(endless);
        send("asr.action", "asr.start");
        assertTrue(t.runUntil(() -> t.overlayViews() > 0));
        send("asr.action", "asr.stop");
        assertTrue(t.runUntil(() -> server.requests == 1));      // recording ended long before the 15 s ran out
        assertTrue(t.runUntil(t::sentNoVoicePrompt));             // the tone is no command

        VoiceTestSupport.feedMicrophone(endless);
        send("asr.action", "asr.start");
        assertTrue(t.runUntil(() -> t.overlayViews() > 0));
        send("asr.action", "asr.cancel");
        assertTrue(t.runUntil(() -> t.overlayViews() == 0 && t.sent("asr.exit")));
        assertEquals(1, server.requests);
    }

    @Test
    public void dictationTypesTheWordsIntoTheFieldWithoutOverlayOrSemanticAnalysis() throws Exception {
        VoiceTestSupport.feedMicrophone(VoiceTestSupport.command("turn_up_the_volume", 500));
        startInputMethod().onKeyboard(new KeyboardData("MIC", null, KeyEvent.KEYCODE_VOICE_ASSIST));    // its voice key
        Robolectric.buildService(AIMonitorService.class,
                testing.Local.nextService(i -> "com.sylelin.voiceplus.start".equals(i.getAction()))).create().startCommand(0, 1);
        service.withIntent(t.lastStarted(AsrRecogService.class)).startCommand(0, 1);
        assertTrue(t.runUntil(() -> "turn up the volume".equals(field.getText().toString())));    // not the prompt
        assertEquals(0, t.overlayViews());
        assertEquals(null, t.semanticText());
    }

    @Test
    public void injectedResultsAndErrorsAndQueuedMessages() throws Exception {
        send("asr.Result", "play music.");
        assertTrue(t.runUntil(() -> "play music".equals(t.semanticText())));
        send("asr.error", "asr.error.no.voice");
        assertTrue(t.runUntil(t::sentNoVoicePrompt));
        assertTrue(t.runUntil(() -> t.overlayViews() == 0));
        send("msg.action", "msg.action.add", "msg.action.value", "remote battery low");
        assertTrue(t.runUntil(() -> "remote battery low".equals(t.overlayText(R.id.asr_warning_msg1))));
        send("msg.action", "msg.action.clear");
        assertEquals(null, app.message.MessageQueue.getInstance(t.app).peekMessage(AsrRecogService.class.getName(), 1));
    }

    @Test
    public void withoutLicenceDataASessionPlaysTheRefusalAndNothingReachesSemanticAnalysis() throws Exception {
        VoiceTestSupport.setLicensed(t.app, false);
        VoiceTestSupport.feedMicrophone(VoiceTestSupport.command("open_settings", 500));
        send("asr.action", "asr.start");
        assertTrue(t.runUntil(() -> t.sent(t.app.getString(R.string.asr_voice_file_authorize_initializing))));
        send("asr.Result", "open settings");
        t.runFor(1000);
        assertEquals(null, t.semanticText());
        assertEquals(0, server.requests);
    }
}
