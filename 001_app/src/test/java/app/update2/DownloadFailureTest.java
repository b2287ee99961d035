package app.update2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;


import com.sellator.aispeechgl.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import testing.Local;

@RunWith(RobolectricTestRunner.class)
public class DownloadFailureTest {
    private Application app;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        server = Local.startServer();
    }

    @After
    public void tearDown() {
        Local.stopServer(server);
    }

    /** A failed download reports "confail" and the dialog tells that the host was not reached. */
    @Test
    public void downloadFromMissingFileSaysHostFailed() throws Exception {
        String dir = app.getCacheDir() + "/";
        new ApkDownloadTask(new DownloadProgressDialog(app, dir, "none.apk"))
                .execute("http://updates.example/apks/none.apk", dir, "none.apk");
        Local.waitFor("failure toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.conHostFail_zh), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

}
