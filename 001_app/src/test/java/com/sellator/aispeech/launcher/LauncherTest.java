package com.sellator.aispeech.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.sellator.aispeech.launcher.folders.AIAboutFolder;
import com.sellator.aispeech.launcher.folders.AIPhoneCtrolFolder;
import com.sellator.aispeechgl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void tabsSwitchPagesAndAKeyInThePageReturnsFocusToItsTab() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        ViewPager pager = (ViewPager) launcher.findViewById(R.id.folder_pager);
        assertEquals(8, pager.getChildCount());
        assertTrue(pager.getChildAt(0) instanceof AIPhoneCtrolFolder);
        assertTrue(launcher.tabLayout.tab01Button.isFocused());

        launcher.tabLayout.tab08Button.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(7, pager.getCurrentItem());
        assertTrue(pager.getChildAt(7) instanceof AIAboutFolder);

        View update = launcher.findViewById(R.id.btn_update);
        assertTrue(update.requestFocus());
        // Outside the page the key is not the page's: only DPAD_LEFT inside it goes back to tab 7.
        assertTrue(launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
        assertTrue(launcher.tabLayout.tab08Button.isFocused());
        assertFalse(update.isFocused());
    }
}
