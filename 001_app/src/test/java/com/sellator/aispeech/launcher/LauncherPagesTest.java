package com.sellator.aispeech.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Spinner;
import android.widget.TextView;

import com.sellator.aispeech.AIMonitorService;
import com.sellator.aispeech.superuser.SettingInfo;
import com.sellator.aispeechgl.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.music.control.MusicAnalyzer;
import pair.PairManager;
import testing.Local;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class LauncherPagesTest {
    private Application app;
    private Launcher launcher;
    private SharedPreferences settings;

    private HttpServer server;

    /** The pairing page's QR code asks the app's server for the channel's page: the stand-in on 127.0.0.1 answers. */
    @Before
    public void setUp() throws Exception {
        server = Local.startServer();
        app = RuntimeEnvironment.getApplication();
        settings = app.getSharedPreferences(SettingInfo.getSharedPrefsFileName(), Context.MODE_PRIVATE);
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
    }

    @After
    public void tearDown() {
        Local.stopServer(server);
    }

    /** Runs the main looper, its clock and the other threads until the condition holds (15 s at most). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void open(int tab) {
        launcher.tabLayout.requestTabFocus(tab);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) launcher.findViewById(id)).getText().toString();
    }

    @Test
    public void speechPageSavesEngineAndLanguageAndTheMonitorStartsThatEngineOnTheVoiceKey() {
        // Running before the choice, the monitor learns it only from what the page sends.
        ServiceController<AIMonitorService> monitor = Robolectric.buildService(AIMonitorService.class).create();
        open(5);
        launcher.findViewById(R.id.recg_engine_google).performClick();
        launcher.findViewById(R.id.rec_lang_eng).performClick();
        assertEquals(2, settings.getInt("speechEngine", 0));
        assertEquals("en_US", settings.getString("languageLocale", null));

        for (Intent sent : shadowOf(app).getAllStartedServices()) {
            if (AIMonitorService.class.getName().equals(sent.getComponent().getClassName())) {
                monitor.withIntent(sent).startCommand(0, 1);
            }
        }
        monitor.withIntent(new Intent().putExtra("asr.input.action", "asr.input.voice.key").putExtra("keyCode", 194))
                .startCommand(0, 2);
        shadowOf(app).clearStartedServices();
        monitor.withIntent(new Intent().putExtra("asr.input.action", "asr.input.keyevent")
                .putExtra("keyCode", 194).putExtra("keyAction", KeyEvent.ACTION_DOWN)).startCommand(0, 3);
        Intent engine = Local.nextService(Local.to("com.sellator.aispeech.google.GoogleAsrRecogService"));
        assertEquals("asr.start", engine.getStringExtra("asr.action"));
        assertEquals("en_US", engine.getStringExtra("asr.lang.locale"));
    }

    @Test
    public void defaultAppsPageSavesTheChosenAppOfACategory() throws Exception {
        MusicAnalyzer musicApps = MusicAnalyzer.getInstance(app);
        waitFor(() -> !musicApps.getPackageNames().isEmpty()); // the lists load off the main thread
        open(4);
        // A second after it is shown the page fills its lists, then applies (and saves) the saved choices.
        waitFor(() -> settings.contains("defaultPackageMusic"));
        ((Spinner) launcher.findViewById(R.id.spinner_music)).setSelection(2);
        String second = (String) musicApps.getPackageNames().get(1);
        waitFor(() -> second.equals(settings.getString("defaultPackageMusic", null)));
    }

    @Test
    public void statusPageShowsThePermissionStateAndOpensItsSystemSettings() {
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        open(1);
        String failed = app.getString(R.string.page_testing_status_failed);
        assertEquals(failed, text(R.id.assistState));
        assertEquals(failed, text(R.id.readUsageStatus));

        launcher.findViewById(R.id.assistBtn).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        launcher.findViewById(R.id.readUsageBtn).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/.Service");
        open(0);
        open(1);
        assertEquals(app.getString(R.string.page_testing_status_ok), text(R.id.assistState));
    }

    @Test
    public void pairingPageListsPairedPhonesAndClearsThem() {
        open(0);
        PairManager.getInstance(app).addPairedDevice(app, "Phone A");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(R.id.paired_device_list).contains("Phone A"));

        launcher.findViewById(R.id.btn_paired_clear).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(text(R.id.paired_device_list).contains("Phone A"));
        assertTrue(app.getSharedPreferences(PairManager.PAIRED_LIST, Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
