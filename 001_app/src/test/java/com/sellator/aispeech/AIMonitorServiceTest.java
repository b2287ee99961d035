package com.sellator.aispeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import org.robolectric.RuntimeEnvironment;

import com.sellator.aispeech.superuser.SettingInfo;
import com.sellator.aispeech.sylelin.LanguageController;
import com.sellator.aispeechgl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import testing.Local;

@RunWith(RobolectricTestRunner.class)
public class AIMonitorServiceTest {
    private ServiceController<AIMonitorService> controller;

    @Before
    public void setUp() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences(SettingInfo.getSharedPrefsFileName(), Context.MODE_PRIVATE).edit()
                .putInt("speechEngine", 2).putString("languageLocale", "en_US").commit();
        Local.reset(LanguageController.class);          // no language chosen by an earlier test
        controller = Robolectric.buildService(AIMonitorService.class).create();
    }

    /** What the monitor sent to a speech engine for this intent, or null. */
    private Intent send(Intent extras) {
        controller.withIntent(extras).startCommand(0, 1);
        return Local.nextService(i -> i.getComponent() != null && i.getComponent().getClassName().endsWith("AsrRecogService"));
    }

    private Intent key(int keyCode, int action) {
        return new Intent().putExtra("asr.input.action", "asr.input.keyevent")
                .putExtra("keyCode", keyCode).putExtra("keyAction", action);
    }

    @Test
    public void voiceKeyStartsTheSavedEngineStopsItsCaptureOnASecondPressAndStartsAnewOnceCaptureEnded() {
        send(new Intent().putExtra("asr.input.action", "asr.input.voice.key").putExtra("keyCode", 194));
        Intent started = send(key(194, KeyEvent.ACTION_DOWN));
        assertEquals("com.sellator.aispeech.google.GoogleAsrRecogService", started.getComponent().getClassName());
        assertEquals("asr.start", started.getStringExtra("asr.action"));
        assertEquals("en_US", started.getStringExtra("asr.lang.locale"));
        assertEquals("asr.stop", send(key(194, KeyEvent.ACTION_DOWN)).getStringExtra("asr.action"));

        send(new Intent().putExtra("asr.engine", "asr.engine.official"));
        send(new Intent().putExtra("asr.Status", "asr.begin"));         // the engine's capture ended
        started = send(key(194, KeyEvent.ACTION_DOWN));
        assertEquals("com.sellator.aispeech.sylelin.AsrRecogService", started.getComponent().getClassName());
        assertEquals("asr.start", started.getStringExtra("asr.action"));
    }

    @Test
    public void otherKeysKeyUpsAndUnsetVoiceKeyStartNothing() {
        assertNull(send(key(0, KeyEvent.ACTION_DOWN)));
        send(new Intent().putExtra("asr.input.action", "asr.input.voice.key").putExtra("keyCode", 194));
        assertNull(send(key(194, KeyEvent.ACTION_UP)));
        assertNull(send(key(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.ACTION_DOWN)));
        send(new Intent().putExtra("asr.aimic.action", "asr.aimic.volume.trigger.force.enable"));
        assertEquals("asr.start", send(key(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.ACTION_DOWN)).getStringExtra("asr.action"));
    }

    @Test
    public void messagesAreForwardedToTheEngineInItsOwnTerms() {
        Intent added = send(new Intent().putExtra("msg.action", "msg.value.usage.permission"));
        assertEquals("msg.action.add", added.getStringExtra("msg.action"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.warning_text_usage_permission), added.getStringExtra("msg.action.value"));
        assertEquals("msg.action.clear", send(new Intent().putExtra("msg.action", "msg.action.clear")).getStringExtra("msg.action"));
    }
}
