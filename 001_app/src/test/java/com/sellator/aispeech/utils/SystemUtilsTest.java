package com.sellator.aispeech.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sellator.aispeech.pop.PopViewService;

import com.sellator.aispeech.superuser.SettingInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import testing.Local;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent nextService(String className) {
        return Local.nextService(Local.to(className));
    }

    @Test
    public void asrActionsGoToTheEngineSavedInSettings() {
        SystemUtils.forceCloseAsrView(app);
        assertEquals("asr.cancel", nextService("com.sellator.aispeech.sylelin.AsrRecogService")
                .getStringExtra("asr.action"));

        new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName()).save(app, "speechEngine", 2);
        SystemUtils.sendAsrAction(app, "asr.cancel");
        assertEquals("asr.cancel", nextService("com.sellator.aispeech.google.GoogleAsrRecogService")
                .getStringExtra("asr.action"));
    }

    @Test
    public void commandsGoToTheServiceThatReadsThem() {
        SystemUtils.sendCommand(app, "asr.audio.cancel.synthesizer");
        assertEquals("asr.audio.cancel.synthesizer",
                nextService("com.sellator.aispeech.google.GoogleSpeechSynthesizerService").getStringExtra("asr.audio"));
        SystemUtils.sendCommand(app, "asr.display.device.info");
        assertEquals("asr.display.device.info",
                nextService("com.sellator.aispeech.analyze.general.PopDisplayService").getStringExtra("asr.display.action"));
        assertEquals("asr.display.device.info",
                nextService("com.sellator.aispeech.pop.PopViewService").getStringExtra("asr.display.action"));
    }

    /** The user dot stays for its countdown of six one-second ticks, then goes and its service stops. */
    @Test
    public void theDotStaysForItsCountdown() {
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<PopViewService> pop = Robolectric.buildService(PopViewService.class,
                new Intent().putExtra("asr.display.action", "asr.display.user.dot")).create().startCommand(0, 1);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, windows.getViews().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0, windows.getViews().size());
        assertTrue(shadowOf(pop.get()).isStoppedBySelf());
    }

    @Test
    public void stringsAreReadInTheAskedLanguage() {
        assertEquals("确定", LanguageUtil.getStringByLocale(app, android.R.string.ok, "zh_CN"));
        assertEquals("OK", LanguageUtil.getStringToEnglish(app, android.R.string.ok));
    }
}
