package com.sellator.aispeech.analyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Local.install;

import android.app.Application;
import android.app.SearchManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;

import com.sellator.aispeech.analyze.general.AudioController;
import com.sellator.aispeech.analyze.general.GeneralController;
import com.sellator.aispeech.analyze.general.GeneralSemanticAnalyze;
import com.sellator.aispeech.analyze.karaok.KaraokControllerBase;
import com.sellator.aispeech.analyze.live.DynamicLiveController;
import com.sellator.aispeech.analyze.live.LiveAppManager;
import com.sellator.aispeech.analyze.live.LiveControllerBase;
import com.android.live.LiveDataRepository;
import com.sellator.aispeech.analyze.music.MusicControllerBase;
import com.sellator.aispeech.analyze.video.VideoControllerManager;
import com.sellator.aispeech.analyze.video.VideoControllerBase;
import com.sellator.aispeech.analyze.video.VideoJarController;
import com.sellator.aispeech.authorize.AuthorizeController;
import com.sellator.aispeech.superuser.SharedPrefsCtl;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import app.cook.CookController;
import app.ktv.KtvAppRegistry;
import app.ktv.KtvController;
import app.music.control.MusicAnalyzer;
import app.music.control.MusicControllerManager;
import app.music.control.MusicKaraokeTest;
import app.playback.PlaybackController;
import app.semantic.SemanticAnalyzeMainTask;
import app.sports.SportsController;
import app.tvmanager.AidlController;
import asr.AsrStackStore;
import chat.AppCategoryChecker;
import command.CommandAnalyzer;
import speech.SpeechAnalyzer;
import story.StoryAnalyzerLoader;
import testing.Local;

/** Recognised text handed to SemanticAnalyzeService, as SystemUtils.sendTextToSemantic sends it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MusicKaraokeTest.KeyRecorder.class)
public class SemanticAnalyzeServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> services = new ArrayList<>();
    private ServiceController<SemanticAnalyzeService> controller;

    @Before
    public void setUp() throws Exception {
        for (Class<?> c : new Class<?>[]{SemanticAnalyzeMainTask.class, GeneralSemanticAnalyze.class, GeneralController.class,
                AudioController.class, AuthorizeController.class, AidlController.class, CookController.class,
                PlaybackController.class, SportsController.class, CommandAnalyzer.class, AppCategoryChecker.class,
                AsrStackStore.class, SpeechAnalyzer.class, StoryAnalyzerLoader.class}) {
            reset(c);
        }
        license(-1L, 100);
        MusicKaraokeTest.KeyRecorder.keys.clear();
    }

    /** Drops the singleton (and clears the static flags) of a class, so it is made anew for this app. */
    private static void reset(Class<?> c) throws Exception {
        for (Field f : c.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                    && (f.getType() == c || f.getType() == boolean.class)) {
                f.setAccessible(true);
                f.set(null, f.getType() == c ? null : false);
            }
        }
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    /** The licensed state is set here, in test code: the app starts with nothing granted. */
    private void license(long features, int level) {
        AuthorizeController.getInstance(app).getModelInfo().features = features;
        AuthorizeController.getInstance(app).getModelInfo().level = level;
    }
    /** Hands the text to the service and waits until its thread has dealt with it. */
    private void say(String text) throws Exception {
        if (controller == null) {
            controller = Robolectric.buildService(SemanticAnalyzeService.class).create();
        }
        if (!text.isEmpty()) {
            controller.get().onStartCommand(new Intent().putExtra("asr.Result", text), 0, 1);
        }
        Field field = SemanticAnalyzeService.class.getDeclaredField("handler");
        field.setAccessible(true);
        shadowOf(((Handler) field.get(controller.get())).getLooper()).idle();
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            services.add(i);
        }
    }

    /** The app comes to the front, as the usage events tell the router (a millisecond ago: a query's end is exclusive). */
    private void front(String pkg) {
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(pkg, System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    private Intent lastActivity() {
        Intent last = shadowOf(app).getNextStartedActivity();
        shadowOf(app).clearNextStartedActivities();
        return last;
    }

    /** The last service request carrying this extra, or null. */
    private Intent sent(String extra) {
        for (int i = services.size() - 1; i >= 0; i--) {
            if (services.get(i).hasExtra(extra)) {
                return services.get(i);
            }
        }
        return null;
    }

    @Test
    public void generalAndTvCommandsOpenSettingsSetTheVolumeGoHomeAndChangeTheChannel() throws Exception {
        say("打开设置");
        assertEquals(Settings.ACTION_SETTINGS, lastActivity().getAction());
        say("音量调到五十");
        AudioManager audio = app.getSystemService(AudioManager.class);
        int half = Math.round(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2f);
        assertEquals(half, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        say("大声一点"); // one step, not a level of 1 %
        assertEquals(half + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        say("屏幕调亮一点"); // a tenth, not a level of 1 %
        assertEquals(154, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        say("返回主页");
        assertTrue(lastActivity().hasCategory(Intent.CATEGORY_HOME));
        say("下一台");
        Local.waitFor("channel up", () -> MusicKaraokeTest.KeyRecorder.keys.size() == 1);
        say("换到十五台");
        Local.waitFor("keys", () -> MusicKaraokeTest.KeyRecorder.keys.size() == 3);
        assertEquals(List.of(KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_5), MusicKaraokeTest.KeyRecorder.keys);
    }

    @Test
    public void openAppByItsName() throws Exception {
        install("com.example.haokan", "好看视频");
        say("打开好看视频");
        assertEquals("com.example.haokan", lastActivity().getComponent().getPackageName());
    }

    @Test
    public void cookingSportsAndLookBackReachTheirControllers() throws Exception {
        install("com.gotokeep.androidtv", "Keep");
        install("com.android.v5.playback.jupiter", "木星回看");
        say("宫保鸡丁的菜谱");
        Intent cook = lastActivity();
        assertEquals("com.meishi_tv.activity.SearchActivity", cook.getComponent().getClassName());
        assertEquals("宫保鸡丁", cook.getStringExtra("serchname"));
        say("我想健身");
        assertEquals("com.gotokeep.androidtv", lastActivity().getComponent().getPackageName());
        say("我要看木星回看");
        assertEquals("com.android.v5.playback.jupiter", lastActivity().getComponent().getPackageName());
    }

    @Test
    public void videoLiveMusicAndKaraokeTextsReachTheirLoadersAndSetTheKaraokePriority() throws Exception {
        for (Class<?> c : new Class<?>[]{VideoJarController.class, VideoControllerManager.class, VideoControllerBase.class, DynamicLiveController.class,
                LiveAppManager.class, LiveControllerBase.class, LiveDataRepository.class, MusicAnalyzer.class,
                MusicControllerManager.class, MusicControllerBase.class, KtvController.class, KtvAppRegistry.class,
                KaraokControllerBase.class}) {
            reset(c);
        }
        install("com.ktcp.video", "云视听极光", Intent.ACTION_SEARCH);
        install("com.gitvdemo.video", "银河奇异果", Intent.ACTION_SEARCH);
        new SharedPrefsCtl("com.sellator.aispeech.setting").save(app, "defaultPackageVideo", "com.ktcp.video"); // as the settings page keeps it
        install("com.system.miui.cool.iptv", "电视直播");
        install("com.spotify.tv.android", "Spotify");
        install("com.tencent.karaoketv", "全民K歌", MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
        FileUtils.write(new File(app.getCacheDir(), "mk_channel_info"),
                "[{\"channels\":[{\"channelName\":\"CCTV-1\",\"epgId\":\"101\"},{\"channelName\":\"CCTV-5\",\"epgId\":\"105\"}]}]", "UTF-8");
        FileUtils.write(new File(app.getFilesDir(), "live"), "", "UTF-8"); // no live plug-in: its fallback answers
        say("");
        for (int i = 0; i < 200 && !(VideoJarController.getInstance(app).checkCategory(app, "com.ktcp.video")
                && DynamicLiveController.getInstance(app).checkCategory("com.system.miui.cool.iptv")
                && MusicAnalyzer.getInstance(app).checkCategory("com.spotify.tv.android")
                && KtvController.getInstance(app).checkCategory("com.tencent.karaoketv")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        say("用腾讯视频搜索三体");
        Intent video = lastActivity();
        assertEquals("com.ktcp.video", video.getPackage());
        assertEquals("三体", video.getStringExtra(SearchManager.QUERY));
        say("在爱奇艺搜索三体");
        assertEquals("com.gitvdemo.video", lastActivity().getPackage());
        say("打开腾讯视频");
        assertEquals("com.ktcp.video", lastActivity().getComponent().getPackageName());
        say("我要看CCTV5");
        assertEquals("105", lastActivity().getStringExtra("channel_id"));
        say("用Spotify播放晴天");
        assertEquals("com.spotify.tv.android", lastActivity().getPackage());
        say("播放晴天");
        Intent play = lastActivity();
        assertEquals("com.spotify.tv.android", play.getPackage());
        assertTrue(play.getDataString().endsWith(Uri.encode("晴天")));
        say("我想唱晴天");
        Intent sing = lastActivity();
        assertEquals("com.tencent.karaoketv", sing.getPackage());
        assertEquals("晴天", sing.getStringExtra(SearchManager.QUERY));
        // karaoke, having answered, is tried first until music answers again
        assertTrue(KtvController.getInstance(app).getPriority());
        say("用Spotify播放晴天");
        assertEquals("com.spotify.tv.android", lastActivity().getPackage());
        assertFalse(KtvController.getInstance(app).getPriority());
        front("com.ktcp.video");
        say("播放第三集");
        assertEquals("com.ktcp.video", lastActivity().getPackage());
    }

    @Test
    public void liveChannelByNameReachesTheLiveAppThroughThePlugIn() throws Exception {
        for (Class<?> c : new Class<?>[]{DynamicLiveController.class, LiveAppManager.class, LiveControllerBase.class, LiveDataRepository.class}) {
            reset(c);
        }
        install("com.system.miui.cool.iptv", "小酷电视");
        FileUtils.write(new File(app.getCacheDir(), "mk_channel_info"), "[{\"channels\":[{\"channelName\":\"CCTV-1\",\"epgId\":\"101\"},"
                + "{\"channelName\":\"北京卫视\",\"epgId\":\"201\"},{\"channelName\":\"湖南卫视\",\"epgId\":\"202\"}]}]", "UTF-8");
        say("");
        Local.waitFor("the live plug-in", () -> LiveControllerBase.getInstance(app).checkCategory("com.system.miui.cool.iptv"));
        say("打开中央一台");
        assertEquals("101", lastActivity().getStringExtra("channel_id"));
        say("湖南卫视");
        assertEquals("202", lastActivity().getStringExtra("channel_id"));
    }

    @Test
    public void weatherStockAndQuestionsReachTheirCards() throws Exception {
        say("明天北京天气怎么样");
        assertEquals("明天北京天气怎么样", sent("asr.weather.query").getStringExtra("asr.weather.query"));
        say("茅台股价多少");
        assertEquals("茅台股价多少", sent("asr.stock.query").getStringExtra("asr.stock.query"));
        say("天上为什么有彩虹");
        assertEquals("天上为什么有彩虹", sent("asr.interact.query").getStringExtra("asr.interact.query"));
    }

    @Test
    public void aPendingCommandTakesTheNextText() throws Exception {
        say("搜索");
        assertTrue(CommandAnalyzer.getInstance(app).isWaiting());
        services.clear();
        say("刘德华");
        Intent search = lastActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("刘德华", search.getStringExtra(SearchManager.QUERY));
        assertNull("the answer to a pending command is not reported", sent("asr.behavior.ai.category"));
    }

    @Test
    public void traditionalChineseIsConvertedThenTheKeywordFileRewritesIt() throws Exception {
        FileUtils.writeLines(new File(app.getCacheDir(), "semantic_keyword_hashmap"), "UTF-8",
                List.of("=打开设定,打开设置"));
        say("打開設定");
        assertEquals(Settings.ACTION_SETTINGS, lastActivity().getAction());
    }

    @Test
    public void unknownTextPlaysTheUnknownPromptAndAHandledOneIsReported() throws Exception {
        say("啦啦啦");
        assertEquals("asr.audio.play.unknown", sent("asr.audio.play").getStringExtra("asr.audio.play"));
        say("打开设置");
        Intent report = sent("asr.behavior.ai.category");
        assertEquals("打开设置", report.getStringExtra("asr.behavior.ai.result"));
        assertEquals(0x1L, report.getLongExtra("asr.behavior.ai.category", 0));
    }

    @Test
    public void withoutTheLicensedFeatureNoStepRuns() throws Exception {
        license(0L, 100);
        say("打开设置");
        assertNull(lastActivity());
        assertEquals("asr.audio.play.unknown", sent("asr.audio.play").getStringExtra("asr.audio.play"));
    }

    @Test
    public void aTextWithoutCategoryTakesTheLastOneOnlyWithinFifteenMinutes() throws Exception {
        install("com.ximalaya.ting.android", "喜马拉雅");
        say("讲个小红帽的故事");
        lastActivity();
        say("白雪公主");
        assertEquals("com.ximalaya.ting.android", lastActivity().getComponent().getPackageName());
        JSONObject last = new JSONObject(AsrStackStore.getInstance(app).getLastRecord())
                .put("time", System.currentTimeMillis() - 16 * 60 * 1000);
        FileUtils.writeLines(new File(app.getFilesDir(), "asr_stack"), "UTF-8", List.of(last.toString()));
        reset(AsrStackStore.class);
        say("灰姑娘");
        assertNull(lastActivity());
    }

    @Test
    public void chatModeTakesEveryTextUntilItIsLeft() throws Exception {
        say("陪我聊天");
        services.clear();
        say("打开设置");
        assertEquals("打开设置", sent("asr.interact.query").getStringExtra("asr.interact.query"));
        assertNull(lastActivity());
        say("退出聊天");
        assertTrue(sent("asr.interact").getBooleanExtra("asr.interact.force.close", false));
        say("打开设置");
        assertNotNull(lastActivity());
    }
}
