package com.sellator.aispeech.analyze.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Local.install;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;

import com.sellator.aispeech.superuser.SharedPrefsCtl;
import com.sellator.third.JupiterController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

import testing.Local;

/**
 * Spoken video commands through VideoJarController, down to the intent, broadcast or control-service
 * call each video app receives. The apps are installed through Robolectric's package manager.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    private static final String YOUTUBE = "com.google.android.youtube.tv";
    private static final String MOVIENN = "com.movienn.video";
    private static final String HAIYIN = "com.haiyin.ynnmovie";
    private static final String SOHU = "com.sohuott.tv.vod";
    private static final String CIBN = "com.cibn.tv";
    private static final String JUPITER = "com.android.v5.vod.jupiter";
    private final Application app = RuntimeEnvironment.getApplication();

    /** The box's control app service: records "n:args" for call FIRST_CALL_TRANSACTION + n. */
    static class ControlService extends Binder {
        final List<String> calls = new ArrayList<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface("aidl.IJupiterService");
            StringBuilder args = new StringBuilder();
            while (data.dataAvail() > 0) {
                args.append(args.length() > 0 ? "," : "").append(data.readString());
            }
            calls.add((code - FIRST_CALL_TRANSACTION) + ":" + args);
            reply.writeNoException();
            reply.writeInt(1);
            return true;
        }
    }

    @Before
    public void resetSingletons() throws Exception {
        Local.reset(VideoJarController.class, VideoControllerManager.class, VideoControllerBase.class, JupiterController.class);
    }
    /** Starts the analyzer, with the shipped jar or (a plain file where its folder goes) without. */
    private VideoJarController start(boolean withJar) throws Exception {
        if (!withJar) {
            assertTrue(new File(app.getFilesDir(), "video").createNewFile());
        }
        VideoJarController video = VideoJarController.getInstance(app);
        for (int i = 0; i < 300 && !video.checkCategory(app, YOUTUBE); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(video.checkCategory(app, YOUTUBE));
        return video;
    }

    private void resumed(String pkg, String activity, long secondsAgo) {
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg).setClass(activity)
                .setEventType(UsageEvents.Event.ACTIVITY_RESUMED).setTimeStamp(System.currentTimeMillis() - secondsAgo * 1000).build());
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    private String movienKeyword(Intent view) throws Exception {
        String data = view.getData().getQueryParameter("voice_data");
        return new JSONObject(new String(Base64.decode(data, Base64.URL_SAFE))).getJSONArray("keyword").getString(0);
    }

    @Test
    public void searchGoesToTheNamedAppInThatAppsOwnForm() throws Exception {
        for (String pkg : new String[] {YOUTUBE, MOVIENN, HAIYIN, SOHU, CIBN}) {
            install(pkg, null);
        }
        VideoJarController video = start(false);

        assertTrue(video.analyzeAsr(YOUTUBE, "Watch cats"));
        Intent youtube = nextActivity();
        assertEquals("android.media.action.MEDIA_PLAY_FROM_SEARCH", youtube.getAction());
        assertEquals("https://www.youtube.com/results?search_query=cats", youtube.getDataString());
        assertEquals(YOUTUBE, youtube.getPackage());

        assertTrue(video.analyzeAsr(MOVIENN, "我要看三体"));
        Intent movienn = nextActivity();
        assertEquals("movienn://online2/main", movienn.getDataString().split("\\?")[0]);
        assertEquals("三体", movienKeyword(movienn));

        assertTrue(video.analyzeAsr(HAIYIN, "我要看三体"));
        Intent haiyin = lastBroadcast();
        assertEquals("com.movienn.player.control", haiyin.getAction());
        assertEquals(HAIYIN, haiyin.getPackage());
        assertEquals("search_movie", haiyin.getStringExtra("action"));
        assertEquals("三体", haiyin.getStringExtra("keyword"));

        assertTrue(video.analyzeAsr(SOHU, "我要看三体"));
        Intent sohu = nextActivity();
        assertEquals("yt://sohu.tv/search?search_txt=三体", sohu.getDataString());
        assertEquals(SOHU, sohu.getPackage());

        assertTrue(video.analyzeAsr(CIBN, "我要看三体"));
        Intent cibn = nextActivity();
        assertEquals(new ComponentName(CIBN, "com.yunos.tv.yingshi.boutique.bundle.search.SearchActivity"), cibn.getComponent());
        assertEquals("cibntv_yingshi://search?search_type=1&showType=3&keyword=ST", cibn.getDataString());
    }

    @Test
    public void searchNamingNoAppGoesToTheSavedDefaultElseTheFirstInstalled() throws Exception {
        install(MOVIENN, null);
        install(HAIYIN, null);
        VideoJarController video = start(false);
        new SharedPrefsCtl("com.sellator.aispeech.setting").save(app, "defaultPackageVideo", HAIYIN);

        assertTrue(video.analyzeAsr("com.android.launcher", "我要看三体"));
        assertEquals(HAIYIN, lastBroadcast().getPackage());
        assertEquals("三体", lastBroadcast().getStringExtra("keyword"));

        new SharedPrefsCtl("com.sellator.aispeech.setting").save(app, "defaultPackageVideo", "");
        assertTrue(video.analyzeAsr("", "我要看流浪地球"));
        assertEquals("流浪地球", movienKeyword(nextActivity()));
    }

    @Test
    public void mercuryFamilySearchesAndPlaysThroughTheBoxControlService() throws Exception {
        Bundle meta = new Bundle();
        meta.putString("CHANNEL", "060006");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        install(JUPITER, null);
        install("com.android.evpadv5.ai", null);
        ControlService control = new ControlService();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.aidl.serverproject.remoteserver.RemoteServer").setPackage("com.android.evpadv5.ai"),
                new ComponentName("com.android.evpadv5.ai", "Server"), control);
        VideoJarController video = start(false);
        JupiterController.getInstance(app).init();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(video.analyzeAsr(JUPITER, "我要看三体"));
        assertTrue(video.analyzeAsr(JUPITER, "暂停"));
        assertTrue(video.analyzeAsr(JUPITER, "下一集"));
        assertTrue(video.analyzeAsr(JUPITER, "快进五分钟"));
        assertEquals(Arrays.asList("8:" + JUPITER + ",com.moon.android.activity.IndexActivity,三体",
                "9:{\"type\":11,\"index\":0}", "9:{\"type\":5,\"index\":1}", "9:{\"type\":1,\"index\":300}"),
                control.calls);
    }

    @Test
    public void playerCommandsReachMoviennAsBroadcasts() throws Exception {
        install(MOVIENN, null);
        VideoJarController video = start(false);

        assertTrue(video.analyzeAsr(MOVIENN, "暂停"));
        assertEquals("com.movienn.player.control", lastBroadcast().getAction());
        assertEquals("pause", lastBroadcast().getStringExtra("action"));

        assertTrue(video.analyzeAsr(MOVIENN, "下一集"));
        assertEquals("com.movienn.action.search", lastBroadcast().getAction());
        assertEquals("teleplay_ep_selected", lastBroadcast().getStringExtra("action"));
        assertEquals(-1, lastBroadcast().getIntExtra("ep_index", 0));

        assertTrue(video.analyzeAsr(MOVIENN, "快进五分钟"));
        assertEquals("fast_forward", lastBroadcast().getStringExtra("action"));
        assertEquals(300000, lastBroadcast().getIntExtra("time_ms", 0));
        assertEquals(MOVIENN, lastBroadcast().getPackage());
    }

    @Test
    public void opensTheAppAndSpeaksWhenNoVideoAppIsThere() throws Exception {
        install(MOVIENN, "影牛牛");
        VideoJarController video = start(false);

        video.openVideo();
        assertEquals(MOVIENN, nextActivity().getComponent().getPackageName());
        assertTrue(video.analyzeAsr("", "打开影牛牛"));
        assertEquals(MOVIENN, nextActivity().getComponent().getPackageName());

        assertTrue(video.analyzeAsr(YOUTUBE, "打开"));
        assertEquals("sorry, youtube has not been installed", Local.nextService(i -> i.hasExtra("asr.audio.text")).getStringExtra("asr.audio.text"));

        shadowOf(app.getPackageManager()).removePackage(MOVIENN);
        assertTrue(video.analyzeAsr("", "我要看三体"));
        assertTrue(Local.nextService(i -> i.hasExtra("asr.audio.play")).getStringExtra("asr.audio.play").startsWith("vf_no_video_tv_available_"));
        // Tencent's controller is always made; without the app it gives the same prompt.
        assertTrue(video.analyzeAsr("", "用腾讯视频看三体"));
        assertTrue(Local.nextService(i -> i.hasExtra("asr.audio.play")).getStringExtra("asr.audio.play").startsWith("vf_no_video_tv_available_"));
        assertNull(nextActivity());
    }

    @Test
    public void videoAppsAreRecognisedAndListedForTheSettingsPage() throws Exception {
        install(MOVIENN, null);
        install(HAIYIN, null);
        VideoJarController video = start(false);

        assertTrue(video.checkCategory(app, HAIYIN));
        assertFalse(video.checkCategory(app, "com.example.notes"));
        // The box's own vod app counts as video while one of its vod pages is on top.
        String mercury = "com.yby.v10.mercury.tv";
        resumed(mercury, "com.moon.android.player.BaseVideoViewActivity", 2);
        assertTrue(video.checkCategory(app, mercury));
        resumed(mercury, "com.moon.android.live.LiveActivity", 1);
        assertFalse(video.checkCategory(app, mercury));
        List<?> all = video.getAppList();
        assertTrue(all.containsAll(Arrays.asList(MOVIENN, HAIYIN, "com.netflix.mediaclient")));
        assertFalse(all.contains("com.qiyi.video"));
        assertEquals("影牛牛", video.getAppListMap().get(MOVIENN));

        new SharedPrefsCtl("com.sellator.aispeech.setting").save(app, "showInstalledAppOnly", true);
        assertEquals(Arrays.asList(MOVIENN, HAIYIN), video.getAppList());
    }

    @Test
    public void shippedPluginJarAnswersTheSearch() throws Exception {
        install(MOVIENN, null);
        install(SOHU, null);
        VideoJarController video = start(true);
        assertTrue(video.isJarReady());
        assertFalse(VideoControllerManager.getInstance(app).isRegistered(app, MOVIENN));

        assertTrue(video.analyzeAsr(MOVIENN, "我要看三体"));
        assertEquals("三体", movienKeyword(nextActivity()));
        // An app whose controller only the host holds gets that controller's search.
        assertTrue(video.analyzeAsr(SOHU, "我要看三体"));
        assertEquals("yt://sohu.tv/search?search_txt=三体", nextActivity().getDataString());
    }
}
