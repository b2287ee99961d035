package com.sellator.aispeech.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

@RunWith(RobolectricTestRunner.class)
public class BaseUtilsTest {

    @Test
    public void spokenNumbersAreRead() {
        assertEquals(123, BaseUtils.chineseToNumber("一百二十三"));
        assertEquals(2005, BaseUtils.chineseToNumber("两千零五"));
        assertEquals(15, BaseUtils.chineseToNumber("十五"));
        assertEquals(120, BaseUtils.chineseToNumber("一百二"));
        assertEquals(30000, BaseUtils.chineseToNumber("3万"));
        assertEquals(108, BaseUtils.chineseToNumber("幺零八"));
        assertEquals(3, BaseUtils.chineseToNumber("第3集"));
        assertEquals(0, BaseUtils.chineseToNumber("没有"));
        // the number as written, found inside the words
        assertEquals("十", BaseUtils.getChineseNumberString("中央十套"));
        assertEquals("50", BaseUtils.getChineseNumberString("音量调到50"));
        assertEquals("", BaseUtils.getChineseNumberString("百事通"));
    }

    @Test
    public void numbersInNamesAndDigitStrings() {
        assertEquals("中央13套", BaseUtils.formatToArabicNumber("中央十三套"));
        assertEquals("CCTV-013", BaseUtils.formatToArabicNumber("CCTV-013"));
        assertTrue(BaseUtils.checkNumString("080209"));
        assertFalse(BaseUtils.checkNumString("0802a9"));
        assertFalse(BaseUtils.checkNumString(""));
    }

    @Test
    public void installedPackagesAndTheForegroundApp() {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.tv";
        shadowOf(context.getPackageManager()).installPackage(info);
        assertTrue(BaseUtils.checkPackageInstalled(context, "com.example.tv"));
        assertFalse(BaseUtils.checkPackageInstalled(context, "com.example.none"));

        assertEquals("", BaseUtils.getTopApp(context));
        ShadowUsageStatsManager usage = shadowOf(context.getSystemService(UsageStatsManager.class));
        long now = System.currentTimeMillis();
        usage.addEvent("com.example.tv", now - 2000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        usage.addEvent("com.example.live", now - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        usage.addEvent("com.example.tv", now - 500, UsageEvents.Event.MOVE_TO_BACKGROUND);
        assertEquals("com.example.live", BaseUtils.getTopApp(context));
    }
}
