package com.sellator.aispeech.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.sellator.aispeech.superuser.SettingInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    @Test
    public void stringsAreReadInTheAskedLanguage() {
        assertEquals("确定", LanguageUtil.getStringByLocale(app, android.R.string.ok, "zh_CN"));
        assertEquals("OK", LanguageUtil.getStringToEnglish(app, android.R.string.ok));
    }
}
