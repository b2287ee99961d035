package com.sellator.aispeech.analyze.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Local.install;

import android.app.Application;
import android.content.Intent;


import com.sellator.aispeech.analyze.live.utils.AppInstallChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Test
    public void seekTimesParseFromChineseAndEnglish() {
        assertEquals(4830, AppInstallChecker.parseSeekSeconds("快退1小时20分30秒"));
        assertEquals(135, AppInstallChecker.parseTimeOffset("快进到两分十五秒"));
        assertEquals(300, AppInstallChecker.parseTimeSeconds("fast forward 5 minutes"));
        assertEquals(0, AppInstallChecker.parseTimeSeconds("快进"));
    }

    @Test
    public void openCommandNeedsAnInstalledAppsName() {
        install("com.movienn.video", "影牛牛");
        assertFalse(AppInstallChecker.isOpenAppCommand(app, "打开历史记录"));
    }

    @Test
    public void appWithoutOwnControllerOrSearchIsOpened() {
        install("com.letv.leso", "乐视频");
        assertTrue(new LesoVideoController().createController(app).search("com.letv.leso", "我要看三体"));
        assertEquals("com.letv.leso", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void recordedAppsAreListedByTypeWhileInstalled() {
        install("com.bcy.tv", "");
        AppInstallChecker.recordApp(app, "com.bcy.tv", 2);
        AppInstallChecker.recordApp(app, "com.gone.tv", 2);
        assertEquals(java.util.Arrays.asList("com.bcy.tv"), AppInstallChecker.getPackagesByType(app, 2));
        assertTrue(AppInstallChecker.getPackagesByType(app, 1).isEmpty());
        AppInstallChecker.clearCache(app, "com.bcy.tv");
        assertTrue(AppInstallChecker.getPackagesByType(app, 2).isEmpty());
    }
}
