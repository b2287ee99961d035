package app.music.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static testing.Local.install;

import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.hardware.input.InputManagerGlobal;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.InputEvent;
import android.view.KeyEvent;

import app.ktv.KtvAppRegistry;
import app.ktv.KtvController;

import com.sellator.aispeech.analyze.karaok.KaraokControllerBase;
import com.sellator.aispeech.analyze.music.MusicControllerBase;
import com.sellator.aispeech.superuser.SharedPrefsCtl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import testing.Local;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MusicKaraokeTest.KeyRecorder.class)
public class MusicKaraokeTest {
    private static final String SPOTIFY = "com.spotify.tv.android";
    private static final String YOUTUBE = "com.google.android.youtube.tv";
    private static final String SINGTAG = "com.singtagbox.tvktv";
    private static final String TENCENT_KTV = "com.tencent.karaoketv";
    private static final String QQ_MUSIC = "com.tencent.qqmusictv";
    private static final String LAUNCHER = "com.android.launcher";

    /** Records the keys injected into the system. */
    @Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
    public static class KeyRecorder extends ShadowInputManagerGlobal {
        public static final List<Integer> keys = new CopyOnWriteArrayList<>();

        @Implementation
        protected boolean injectInputEvent(InputEvent event, int mode) {
            if (event instanceof KeyEvent && ((KeyEvent) event).getAction() == KeyEvent.ACTION_DOWN) {
                keys.add(((KeyEvent) event).getKeyCode());
            }
            return true;
        }

        @Implementation
        protected boolean injectInputEvent(InputEvent event, int mode, int targetUid) {
            return injectInputEvent(event, mode);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetSingletons() throws Exception {
        Local.reset(MusicAnalyzer.class, MusicControllerManager.class, MusicControllerBase.class,
                KtvController.class, KtvAppRegistry.class, KaraokControllerBase.class);
        KeyRecorder.keys.clear();
    }
    private static void await(BooleanSupplier ready) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ready.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("not ready");
    }

    private MusicAnalyzer music() throws InterruptedException {
        MusicAnalyzer analyzer = MusicAnalyzer.getInstance(app);
        await(() -> analyzer.checkCategory(SPOTIFY));
        return analyzer;
    }

    private KtvController karaoke() throws InterruptedException {
        KtvController controller = KtvController.getInstance(app);
        await(() -> controller.checkCategory(TENCENT_KTV));
        return controller;
    }

    /** The last activity started; the launches before it are dropped. */
    private Intent lastStarted() {
        Intent last = shadowOf(app).getNextStartedActivity();
        shadowOf(app).clearNextStartedActivities();
        return last;
    }

    private JSONObject lastSingtagCommand() throws Exception {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(SINGTAG, last.getPackage());
        assertEquals("com.singtagbox.tvktv.action.speech.control", last.getAction());
        return new JSONObject(last.getStringExtra("text"));
    }

    @Test
    public void songPlaysInTheNamedOrDefaultAppOrTheNoAppPromptPlays() throws Exception {
        MusicAnalyzer analyzer = music();
        assertFalse(analyzer.analyzeAsr(LAUNCHER, "周杰伦的晴天"));
        assertEquals("vf_no_ktv_tv_available_en.mp3",
                Local.nextService(i -> i.hasExtra("asr.audio.play")).getStringExtra("asr.audio.play"));

        install(YOUTUBE, null);
        assertTrue(analyzer.analyzeAsr(LAUNCHER, "play despacito"));
        Intent youtube = lastStarted();
        assertEquals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, youtube.getAction());
        assertEquals(YOUTUBE, youtube.getPackage());
        assertEquals("https://www.youtube.com/results?search_query=despacito", youtube.getDataString());

        install(SPOTIFY, null);
        assertTrue(analyzer.analyzeAsr(YOUTUBE, "用Spotify播放晴天"));
        Intent spotify = lastStarted();
        assertEquals(Intent.ACTION_VIEW, spotify.getAction());
        assertEquals(SPOTIFY, spotify.getPackage());
        assertEquals("spotify://search/" + Uri.encode("用Spotify播放晴天"), spotify.getDataString());

        MusicControllerBase.getInstance(app).initMusicFactory(app, "080211");
        shadowOf(app.getPackageManager()).removePackage(YOUTUBE);
        shadowOf(app.getPackageManager()).removePackage(SPOTIFY);
        install(SINGTAG, null);
        assertTrue(analyzer.analyzeAsr(LAUNCHER, "我想唱周杰伦的歌"));
        JSONObject search = lastSingtagCommand();
        assertEquals("search", search.getString("common"));
        assertEquals("周杰伦", search.getString("singerName"));
    }

    @Test
    public void transportCommandsReachTheAppAsKeysOrItsOwnCommands() throws Exception {
        install(SPOTIFY, null);
        install(QQ_MUSIC, null);
        MusicAnalyzer analyzer = music();
        assertTrue(analyzer.analyzeAsr(SPOTIFY, "next"));
        assertTrue(analyzer.analyzeAsr(SPOTIFY, "previous"));
        assertTrue(analyzer.analyzeAsr(SPOTIFY, "pause"));
        assertTrue(analyzer.analyzeAsr(SPOTIFY, "play"));
        await(() -> KeyRecorder.keys.size() == 4);
        assertTrue(KeyRecorder.keys.containsAll(List.of(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS,
                KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY)));
        KeyRecorder.keys.clear();
        assertTrue(analyzer.analyzeAsr(QQ_MUSIC, "下一首"));
        assertTrue(analyzer.analyzeAsr(QQ_MUSIC, "暂停"));
        assertTrue(analyzer.analyzeAsr(QQ_MUSIC, "上一首"));
        await(() -> KeyRecorder.keys.size() == 3);
        assertTrue(KeyRecorder.keys.containsAll(List.of(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PAUSE,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS)));
        assertNull(lastStarted());

        MusicControllerBase.getInstance(app).initMusicFactory(app, "080211");
        install(SINGTAG, null);
        assertTrue(analyzer.analyzeAsr(SINGTAG, "下一首"));
        assertEquals("ToNext", lastSingtagCommand().getString("action"));
        assertTrue(analyzer.analyzeAsr(SINGTAG, "暂停"));
        assertEquals("Pause", lastSingtagCommand().getString("action"));
        assertTrue(analyzer.analyzeAsr(SINGTAG, "停止录音"));
        assertEquals("StopRec", lastSingtagCommand().getString("action"));
    }

    /** An app removed after its handler was made: nothing starts, and the song is not reported handled. */
    @Test
    public void songForANamedAppThatIsGoneIsNotHandled() throws Exception {
        install(QQ_MUSIC, null);
        MusicAnalyzer analyzer = music();
        shadowOf(app.getPackageManager()).removePackage(QQ_MUSIC);
        assertFalse(analyzer.analyzeAsr(LAUNCHER, "用QQ音乐播放晴天"));
        assertNull(lastStarted());
    }

    @Test
    public void karaokeSingsASongAndOpensTheAppHomePage() throws Exception {
        install(TENCENT_KTV, null, MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
        KtvController controller = karaoke();
        assertTrue(controller.analyzeAsr(LAUNCHER, "我想唱晴天"));
        Intent sing = lastStarted();
        assertEquals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, sing.getAction());
        assertEquals(TENCENT_KTV, sing.getPackage());
        assertEquals("晴天", sing.getStringExtra(SearchManager.QUERY));

        assertTrue(controller.openHomePage("首页"));
        Intent home = lastStarted();
        assertTrue(home.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(TENCENT_KTV, home.getComponent().getPackageName());
    }

    @Test
    public void categoriesAndTheNamedAppListsForTheSettingsPage() throws Exception {
        install(TENCENT_KTV, null);
        MusicAnalyzer analyzer = music();
        KtvController controller = karaoke();
        assertTrue(analyzer.checkCategory(YOUTUBE));
        assertFalse(analyzer.checkCategory(TENCENT_KTV));
        assertTrue(controller.checkCategory(TENCENT_KTV));
        assertFalse(controller.checkCategory(SPOTIFY));

        assertTrue(analyzer.getPackageNames().contains(SPOTIFY));
        assertEquals("Spotify TV", analyzer.getAppNameMap().get(SPOTIFY));
        assertTrue(controller.getPackageNames().contains(TENCENT_KTV));
        assertEquals("全民K歌[TV]", controller.getAppNameMap().get(TENCENT_KTV));
    }

    @Test
    public void pluginPathAndFallbackPathEachPlayASong() throws Exception {
        install(SPOTIFY, null);
        MusicAnalyzer analyzer = music();
        assertTrue(MusicControllerBase.getInstance(app).checkCategory(SPOTIFY));
        assertFalse(MusicControllerManager.getInstance(app).containsPackage(SPOTIFY));
        assertTrue(analyzer.analyzeAsr(SPOTIFY, "晴天"));
        assertEquals("spotify://search/" + Uri.encode("晴天"), lastStarted().getDataString());

        // The jar cannot be put in place: the in-app registry answers.
        resetSingletons();
        File dir = new File(app.getFilesDir(), "music");
        new File(dir, "sharjeckmusic.jar").delete();
        dir.delete();
        assertTrue(dir.createNewFile());
        analyzer = music();
        assertTrue(MusicControllerManager.getInstance(app).containsPackage(SPOTIFY));
        assertTrue(analyzer.analyzeAsr(SPOTIFY, "晴天"));
        assertEquals("spotify://search/" + Uri.encode("晴天"), lastStarted().getDataString());
    }

    @Test
    public void savedDefaultAppServesSongsButNotKaraokeRequests() throws Exception {
        MusicAnalyzer analyzer = music();
        install(SPOTIFY, null);
        install(YOUTUBE, null);
        new SharedPrefsCtl("com.sellator.aispeech.setting").save(app, "defaultPackageMusic", YOUTUBE);
        assertTrue(analyzer.analyzeAsr(LAUNCHER, "晴天"));
        assertEquals(YOUTUBE, lastStarted().getPackage());
        assertTrue(analyzer.analyzeAsr(LAUNCHER, "我想唱晴天"));
        assertEquals(SPOTIFY, lastStarted().getPackage());
    }

    @Test
    public void karaokeAppsWithoutASearchEntryAreOpenedAndFlaggedOnesGetTheAssistantAction() throws Exception {
        install(TENCENT_KTV, null);
        install("com.changxiang.ktv", null);
        KtvController controller = karaoke();
        assertTrue(controller.analyzeAsr(LAUNCHER, "我想唱晴天"));
        Intent opened = lastStarted();
        assertEquals(Intent.ACTION_MAIN, opened.getAction());
        assertEquals(TENCENT_KTV, opened.getComponent().getPackageName());

        KaraokControllerBase.getInstance(app).unregisterApp(TENCENT_KTV);
        assertTrue(controller.analyzeAsr(LAUNCHER, "我想唱晴天"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent action = sent.get(sent.size() - 1);
        assertEquals("com.sellator.aispeech.action.ktv", action.getAction());
        assertEquals("com.changxiang.ktv", action.getPackage());
        assertEquals("我想唱晴天", action.getStringExtra("text"));
    }
}
