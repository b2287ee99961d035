package com.sellator.aispeech.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;


import com.sellator.aispeech.authorize.AuthorizeController;
import com.sellator.aispeech.authorize.CustomerController;
import com.sellator.aispeechgl.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import testing.Local;

@RunWith(RobolectricTestRunner.class)
public class AppInstallServiceTest {
    private static final String CONFIG = "http://apps.example/apks/preinstall/com.gitvdemo.video/update.xml";
    private Application app;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        Local.reset(AuthorizeController.class);
        Local.reset(CustomerController.class);
        Local.freshFileProvider();
        server = Local.startServer();
    }

    @After
    public void tearDown() {
        Local.stopServer(server);
    }

    private View window(int id) {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(android.content.Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (v.findViewById(id) != null) {
                return v;
            }
        }
        return null;
    }

    /** Starts the service with the config and hands back the threads that the start began. */
    private List<Thread> start(String config) {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Intent intent = new Intent(app, AppInstallService.class);
        intent.putExtra("app.install.url.config", config);
        intent.putExtra("app.install.keyword", "video");
        Robolectric.buildService(AppInstallService.class, intent).create().startCommand(0, 1);
        List<Thread> started = new ArrayList<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        return started;
    }

    private static void assertEnded(List<Thread> threads) throws InterruptedException {
        for (Thread thread : threads) {
            thread.join(10000);
            assertFalse(thread + " still runs", thread.isAlive());
        }
    }

    /** The app store feature granted (licensed state set here, in test code): dialog, download, install. */
    @Test
    public void installsAppFromItsUpdateConfig() throws Exception {
        AuthorizeController.getInstance(app).getModelInfo().features |= 0x2000000L;
        start(CONFIG);
        Local.waitFor("install dialog", () -> window(R.id.update_btn) != null);
        View dialog = window(R.id.update_btn);
        String content = ((TextView) dialog.findViewById(R.id.update_content_text)).getText().toString();
        assertTrue(content, content.contains("Video demo"));

        dialog.post(() -> ((Button) dialog.findViewById(R.id.update_btn)).performClick());
        Local.waitFor("install intent", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("com.gitvdemo.video.apk"));
    }

    /** Without the licence's app store bit nothing is fetched and the box apologises. */
    @Test
    public void withoutTheAppStoreFeatureNothingIsShown() throws Exception {
        List<Thread> task = start(CONFIG);
        Local.waitFor("apology", () -> shadowOf(app).getAllStartedServices().stream().anyMatch(
                i -> String.valueOf(i.getExtras()).contains("抱歉，未找到相关软件")));
        assertNull(window(R.id.update_btn));
        assertEnded(task);
    }

    /** A config that the server doesn't have shows nothing, and the check's thread ends. */
    @Test
    public void aCheckWithoutUpdateInfoEndsItsThread() throws Exception {
        AuthorizeController.getInstance(app).getModelInfo().features |= 0x2000000L;
        assertEnded(start("http://apps.example/apks/preinstall/none/update.xml"));
        assertNull(window(R.id.update_btn));
    }
}
