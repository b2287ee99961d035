package com.sellator.aispeech;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sellator.aispeech.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static long startupThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("StartupTask")).count();
    }

    @Test
    public void startRunsStartupOnceStartsTheMonitorAndOpensTheLauncher() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("from", "voice").putExtra("msg", "open")).setup().get();
        Intent launcher = shadowOf(first).getNextStartedActivity();
        Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals(1, startupThreads());
        assertEquals(Launcher.class.getName(), launcher.getComponent().getClassName());
        assertEquals("voice", launcher.getStringExtra("from"));
        assertEquals("open", launcher.getStringExtra("msg"));
        Intent monitor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AIMonitorService.class.getName(), monitor.getComponent().getClassName());
    }
}
