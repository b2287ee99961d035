package com.sellator.aispeech.analyze.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.sellator.aispeechgl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import app.device.SystemIntents;
import testing.Local;

@RunWith(RobolectricTestRunner.class)
public class PopDisplayServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void deviceInfoCardShowsTheDevicesValuesAndClosesOnBack() {
        ShadowSettings.setCanDrawOverlays(true);
        SystemIntents.reportDeviceInfo(app);
        Intent started = Local.nextService(Local.to(PopDisplayService.class.getName()));
        Robolectric.buildService(PopDisplayService.class, started).create().startCommand(0, 1);

        View card = windows().get(windows().size() - 1);
        assertEquals(app.getString(R.string.device_infor_model) + Build.MODEL,
                ((TextView) card.findViewById(R.id.text_model)).getText().toString());
        assertTrue(((TextView) card.findViewById(R.id.text_userId)).getText().toString().endsWith("000001"));

        card.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(windows().contains(card));
    }

    @Test
    public void withoutOverlayPermissionNothingIsShown() {
        ShadowSettings.setCanDrawOverlays(false);
        int before = windows().size();
        Robolectric.buildService(PopDisplayService.class,
                new Intent().putExtra("asr.display.action", "asr.display.device.info")).create().startCommand(0, 1);
        assertEquals(before, windows().size());
    }
}
