package app.update2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sellator.aispeech.launcher.Launcher;
import com.sellator.aispeechgl.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import testing.Local;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private Application app;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        Local.freshFileProvider();
        server = Local.startServer();
    }

    @After
    public void tearDown() {
        Local.stopServer(server);
    }

    static List<View> windows(Context context) {
        ShadowWindowManagerImpl wm = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    static View window(Context context, int id) {
        for (View v : windows(context)) {
            if (v.findViewById(id) != null) {
                return v;
            }
        }
        return null;
    }

    /** The About page's check: the stand-in offers 14400, the dialog shows it, the APK is fetched and installed. */
    @Test
    public void manualCheckFindsNewerVersionDownloadsAndStartsInstall() throws Exception {
        Robolectric.buildActivity(Launcher.class).setup().get().findViewById(R.id.btn_update).performClick();
        Local.waitFor("update dialog", () -> window(app, R.id.update_btn) != null);
        View dialog = window(app, R.id.update_btn);
        String content = ((TextView) dialog.findViewById(R.id.update_content_text)).getText().toString();
        assertTrue(content, content.contains("1.4.400"));
        assertTrue(content, content.contains("Update served by the local stand-in.\nNo real changes."));

        ((Button) dialog.findViewById(R.id.update_btn)).performClick();
        Local.waitFor("install intent", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.sellator.aispeechgl.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("aispeech.apk"));
        assertNull(window(app, R.id.progress_cancel));
    }

    /** No newer version, then no network: the About button tells each. */
    @Test
    public void upToDateOrNoNetworkIsToldOnTheButton() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 14400;
        Button about = Robolectric.buildActivity(Launcher.class).setup().get().findViewById(R.id.btn_update);
        about.performClick();
        Local.waitFor("up to date", () -> app.getString(R.string.is_latest_version).equals(about.getText().toString()));
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        about.performClick();
        Local.waitFor("no network", () -> app.getString(R.string.network_error).equals(about.getText().toString()));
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

    /** Without the overlay permission no progress window shows, and the download still ends in the install. */
    @Test
    public void downloadWithoutOverlayPermissionStillInstalls() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        String dir = app.getCacheDir() + "/";
        new ApkDownloadTask(new DownloadProgressDialog(app, dir, "aispeech.apk"))
                .execute("http://updates.example/apks/aispeech/global/aispeech.apk", dir, "aispeech.apk");
        Local.waitFor("install intent", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertNull(window(app, R.id.progress_cancel));
    }

    /** The version rule beyond the checks above: the target version counts only when asked for; "v1.2.3" reads 123. */
    @Test
    public void isNewerVersionComparesVersionAndTargetVersion() {
        assertFalse(UpdateDialog.isNewerVersion("10", "12", 11, false));
        assertTrue(UpdateDialog.isNewerVersion("10", "12", 11, true));
        assertTrue(UpdateDialog.isNewerVersion("v1.2.3", null, 122, false));
    }
}
