package com.sellator.aispeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sellator.aispeech.launcher.Launcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import testing.Local;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static long startupThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("StartupTask")).count();
    }

    /**
     * The start-up would go on for half a minute into later tests (services started, singletons made on its
     * thread, licence and update requests): it is interrupted until it waits in its Looper, which is quit.
     */
    @After
    public void stopStartup() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (int i = 0; t.getName().equals("StartupTask") && t.isAlive() && i < 500; i++) {
                if (java.util.Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getMethodName().equals("nativePollOnce"))) {
                    ShadowLooper.getAllLoopers().stream().filter(l -> l.getThread() == t).forEach(l -> l.quit());
                    t.join(1000);
                    break;
                }
                t.interrupt();
                Thread.sleep(10);
            }
        }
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
        assertNotNull(Local.nextService(Local.to(AIMonitorService.class.getName())));
    }
}
