package app.tvmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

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

    private long updateWindows() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews().stream().filter(v -> v.findViewById(R.id.update_btn) != null).count();
    }

    /** At start-up the check runs by itself and offers the stand-in's newer version. */
    @Test
    public void startUpCheckShowsTheUpdate() throws Exception {
        customer("080209");
        StartupTask.checkUpdate(app, false);
        Local.waitFor("update dialog", () -> updateWindows() > 0);
    }

    /**
     * Customers 080073 and 080131 never get the automatic check: the first one turns it off for good. A manual
     * check, run after them on the same path, shows the one dialog.
     */
    @Test
    public void listedChannelsSuppressTheAutomaticCheck() throws Exception {
        customer("080073");
        StartupTask.checkUpdate(app, false);
        assertTrue(new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName()).load(app, "disableUpdateCheck", false));
        Local.reset(CustomerController.class);
        customer("080209");
        StartupTask.checkUpdate(app, false);
        StartupTask.checkUpdate(app, true);
        Local.waitFor("update dialog", () -> updateWindows() > 0);
        assertEquals(1, updateWindows());
    }
}
