package app.tvmanager;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.view.View;


import com.sellator.aispeech.authorize.CustomerController;
import com.sellator.aispeech.superuser.SettingInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;
import com.sellator.aispeechgl.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;

import testing.Local;

@RunWith(RobolectricTestRunner.class)
public class AutoUpdateCheckTest {
    private Application app;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        Local.reset(CustomerController.class);
        server = Local.startServer();
    }

    @After
    public void tearDown() {
        Local.stopServer(server);
    }

    private void customer(String id) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Download/xjchannel");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), id.getBytes());
    }

    private View updateWindow() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (v.findViewById(R.id.update_btn) != null) {
                return v;
            }
        }
        return null;
    }

    /** At start-up the check runs by itself and offers the stand-in's newer version. */
    @Test
    public void startUpCheckShowsTheUpdate() throws Exception {
        customer("080209");
        StartupTask.checkUpdate(app, false);
        Local.waitFor("update dialog", () -> updateWindow() != null);
    }

    /** Customers 080073 and 080131 never get the automatic check: the first one turns it off for good. */
    @Test
    public void listedChannelsSuppressTheAutomaticCheck() throws Exception {
        customer("080073");
        StartupTask.checkUpdate(app, false);
        assertTrue(new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName()).load(app, "disableUpdateCheck", false));
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertNull(updateWindow());
    }
}
