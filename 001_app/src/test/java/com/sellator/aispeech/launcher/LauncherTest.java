package com.sellator.aispeech.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.sellator.aispeech.launcher.folders.AIAboutFolder;
import com.sellator.aispeech.launcher.folders.AIPhoneCtrolFolder;
import com.sellator.aispeechgl.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import testing.Local;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class LauncherTest {

    private HttpServer server;

    /** The first page's QR code asks the app's server for the channel's page: the stand-in on 127.0.0.1 answers. */
    @Before
    public void setUp() throws Exception {
        server = Local.startServer();
    }

    @After
    public void tearDown() {
        Local.stopServer(server);
    }

    @Test
    public void opensOnTheFirstTabTabsSwitchPagesAndLeftInEachPageReturnsToItsTab() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        ViewPager pager = (ViewPager) launcher.findViewById(R.id.folder_pager);
        TabRadioLayout strip = launcher.tabLayout;
        assertEquals(8, pager.getChildCount());
        assertTrue(pager.getChildAt(0) instanceof AIPhoneCtrolFolder);
        assertTrue(pager.getChildAt(7) instanceof AIAboutFolder);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(strip.tab01Button.isSelected());

        Button[] tabs = {strip.tab01Button, strip.tab01_1Button, strip.tab02Button, strip.tab03Button,
                strip.tab04Button, strip.tab05Button, strip.tab06Button, strip.tab08Button};
        for (int i = tabs.length - 1; i >= 0; i--) {
            tabs[i].performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(i, pager.getCurrentItem());
            // RIGHT from the tab lands on the page's first control; LEFT there is the page's own.
            android.view.View first = launcher.findViewById(tabs[i].getNextFocusRightId());
            assertTrue("page " + i + " " + first, first.requestFocus());
            assertTrue(launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
            assertTrue("tab " + i, tabs[i].isFocused());
        }
    }
}
