package com.sellator.aispeech.analyze.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Local.install;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;

import com.android.live.LiveDataRepository;
import com.sellator.aispeech.analyze.general.GeneralController;
import com.sellator.aispeech.authorize.CustomerController;
import com.sellator.third.HuantvController;
import com.sellator.third.JupiterController;
import com.sellator.third.LingxiController;
import com.sellator.third.YmKtvController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.music.control.MusicKaraokeTest;
import app.tvmanager.AidlController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import testing.Local;

/**
 * Live-TV commands through DynamicLiveController, with the plug-in jar and without it, down to the
 * intent, broadcast or binder call that each live app receives. Peer apps are installed through
 * Robolectric; their services are stand-in binders that record each call.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicLiveControllerTest {
    private Application app;
    private ShadowApplication shadowApp;

    /** A peer app's service: records "code:arg,arg" and answers with reply (a string) or true. */
    static class RecordingBinder extends Binder {
        final List<String> calls = new ArrayList<>();
        final String descriptor;
        String reply;

        RecordingBinder(String descriptor) {
            this.descriptor = descriptor;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel out, int flags) {
            data.enforceInterface(descriptor);
            StringBuilder args = new StringBuilder();
            while (data.dataAvail() > 0) {
                args.append(args.length() > 0 ? "," : "").append(data.readString());
            }
            calls.add(code + ":" + args);
            out.writeNoException();
            if (reply != null && code == IBinderCodes.JUPITER_GET_LIVE_LIST) {
                out.writeString(reply);
            } else {
                out.writeInt(1);
            }
            return true;
        }
    }

    interface IBinderCodes {
        int JUPITER_GET_LIVE_LIST = Binder.FIRST_CALL_TRANSACTION + 1;
        int JUPITER_OPEN_LIVE = Binder.FIRST_CALL_TRANSACTION + 6;
    }

    /** TVManager's service: answers its channel and source lists, records channel and source changes. */
    static class TvManagerBinder extends Binder {
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel out, int flags) {
            data.enforceInterface("aidl.TvManagerService");
            out.writeNoException();
            if (code == 5) {
                calls.add("changeChannel:" + data.readString() + "," + data.readString());
            } else if (code == 6) {
                calls.add("changeSource:" + data.readString() + "," + data.readInt());
            } else if (code == 7) {
                out.writeMap(Map.of("101", "CCTV-1", "105", "CCTV-5", "106", "广东体育二台"));
                return true;
            } else if (code == 8) {
                out.writeMap(Map.of("5", "HDMI 1", "6", "HDMI 2"));
                return true;
            }
            out.writeInt(1);
            return true;
        }
    }

    @Before
    public void setUp() throws Exception {
        Local.reset(CustomerController.class, AidlController.class, GeneralController.class, DynamicLiveController.class,
                LiveAppManager.class, LiveControllerBase.class, LiveDataRepository.class, HuantvController.class,
                JupiterController.class, LingxiController.class, YmKtvController.class);
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
    }
    private void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Starts the analyzer and waits until its loader (plug-in or fallback) has registered pkg. */
    private DynamicLiveController start(boolean withJar, String pkg) throws Exception {
        if (!withJar) {
            // A plain file where the jar's folder belongs: the app cannot put its jar there.
            write(new File(app.getFilesDir(), "live"), "");
        }
        DynamicLiveController controller = DynamicLiveController.getInstance(app);
        for (int i = 0; i < 100 && !controller.checkCategory(pkg); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(controller.checkCategory(pkg));
        return controller;
    }

    /** The box's channel id, which the app reads from its manifest meta-data. */
    private void channel(String id) {
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        info.metaData.putString("CHANNEL", id);
    }

    /** A Lingxi box (customer 080209, TVManager 3000) brought up as StartupTask does it, once TVManager gave its lists. */
    private TvManagerBinder startLingxi() throws Exception {
        PackageInfo manager = new PackageInfo();
        manager.packageName = "com.sellator.TVManager";
        manager.applicationInfo = new ApplicationInfo();
        manager.applicationInfo.packageName = manager.packageName;
        manager.versionCode = 3000;
        shadowOf(app.getPackageManager()).installPackage(manager);
        ComponentName service = new ComponentName(manager.packageName, "com.sellator.TVManager.TVManagerService");
        TvManagerBinder tv = new TvManagerBinder();
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(service), service, tv);
        install("com.hisilicon.tvui", null);
        write(new File(Environment.getExternalStorageDirectory(), "Download/xjchannel"), "080209");

        LingxiController lingxi = LingxiController.getInstance(app);
        lingxi.setCustomerId(CustomerController.getInstance(app).getCustomerId());
        lingxi.init();
        Local.waitFor("TVManager's lists", () -> lingxi.getSourceList() != null);
        return tv;
    }

    private Intent nextActivity() {
        return shadowApp.getNextStartedActivity();
    }

    @Test
    public void fallbackChangesMiuiChannelByNameNumberAndNext() throws Exception {
        String pkg = "com.system.miui.cool.iptv";
        install(pkg, null);
        write(new File(app.getCacheDir(), "mk_channel_info"),
                "[{\"channels\":[{\"channelName\":\"CCTV-1\",\"epgId\":\"101\"},{\"channelName\":\"CCTV-5\",\"epgId\":\"105\"}]}]");
        DynamicLiveController controller = start(false, pkg);
        assertFalse(LiveControllerBase.getInstance(app).checkCategory(pkg));

        // Named app, then the default one (no top app).
        assertTrue(controller.analyzeAsr(pkg, null, "我要看CCTV5"));
        Intent byId = nextActivity();
        assertEquals("com.system.miui.cool.iptv.action.CALL_CHANNEL_BY_ID", byId.getAction());
        assertEquals("105", byId.getStringExtra("channel_id"));
        assertEquals(pkg, byId.getPackage());

        assertTrue(controller.analyzeAsr("", null, "换到第五个频道"));
        Intent byNum = nextActivity();
        assertEquals("com.system.miui.cool.iptv.action.CALL_CHANNEL_BY_NUM", byNum.getAction());
        assertEquals("5", byNum.getStringExtra("channel_num"));

        assertTrue(controller.analyzeAsr(pkg, null, "下一个台"));
        assertEquals("com.system.miui.cool.iptv.action.CALL_CHANNEL_NEXT", nextActivity().getAction());
    }

    @Test
    public void fallbackExitGoesHomeWithoutOpeningALiveApp() throws Exception {
        install("com.jerry.live.pro", null);
        DynamicLiveController controller = start(false, "com.jerry.live.pro");
        controller.analyzeAsr("", null, "退出直播");
        assertTrue(nextActivity().hasCategory(Intent.CATEGORY_HOME));
        assertNull("no live app is opened after home", nextActivity());
    }

    @Test
    public void pluginChangesJerryChannelByNameNumberAndPrevious() throws Exception {
        String pkg = "com.jerry.live.pro";
        install(pkg, null);
        write(new File(app.getCacheDir(), "st_live_tv_channel"), "CCTV1\nCCTV5\n");
        DynamicLiveController controller = start(true, pkg);
        assertFalse(LiveAppManager.getInstance(app).isRegistered(pkg));

        assertTrue(controller.analyzeAsr(pkg, null, "我要看CCTV5"));
        assertTrue(controller.analyzeAsr(pkg, null, "换到第五个频道"));
        assertTrue(controller.analyzeAsr(pkg, null, "上一个台"));
        List<Intent> sent = shadowApp.getBroadcastIntents();
        assertEquals(3, sent.size());
        assertEquals("liveplay2://?cname=CCTV5", sent.get(0).getDataString());
        assertEquals("liveplay2://?cname=5", sent.get(1).getDataString());
        assertEquals("liveplay2://?cname=prev", sent.get(2).getDataString());
        assertEquals(pkg, sent.get(2).getPackage());
        shadowApp.clearNextStartedActivities();
        controller.analyzeAsr("", null, "退出直播");
        assertTrue(nextActivity().hasCategory(Intent.CATEGORY_HOME));
        assertNull("no live app is opened after home", nextActivity());
    }

    @Test
    public void huanChannelsGoThroughItsServiceByListEntryIndexAndNext() throws Exception {
        String pkg = "tv.huan.broadbandbox";
        install(pkg, null);
        RecordingBinder huan = new RecordingBinder("aidl.IHuantvService");
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(
                new Intent("tv.huan.broadbandbox.LiveControlService").setPackage(pkg), new ComponentName(pkg, "Service"), huan);
        DynamicLiveController controller = start(false, pkg);
        HuantvController.getInstance(app).init();
        File list = new File(app.getCacheDir(), pkg + "/huantv_channel_info");
        for (int i = 0; i < 100 && !list.exists(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertTrue(controller.analyzeAsr(pkg, null, "我要看中央五套"));
        assertTrue(controller.analyzeAsr(pkg, null, "换到第五个频道"));
        assertTrue(controller.analyzeAsr(pkg, null, "下一个台"));
        assertTrue(controller.analyzeAsr(pkg, null, "我要看CCTV-1"));
        int code = Binder.FIRST_CALL_TRANSACTION;
        assertEquals(List.of(code + ":change_type_id,CCTV-5", code + ":change_type_index,5", code + ":change_type_next,-1",
                code + ":change_type_id,CCTV-1"), huan.calls);
    }

    @Test
    public void jupiterAppsChangeChannelThroughTheControlService() throws Exception {
        install("com.android.evpadv5.ai", null);
        RecordingBinder jupiter = new RecordingBinder("aidl.IJupiterService");
        jupiter.reply = "[{\"name\":\"CCTV1/中央一台\",\"id\":\"101\"},{\"name\":\"CCTV5/中央五台\",\"id\":\"105\"}]";
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.aidl.serverproject.remoteserver.RemoteServer").setPackage("com.android.evpadv5.ai"),
                new ComponentName("com.android.evpadv5.ai", "Server"), jupiter);
        channel("060006");
        JupiterController.getInstance(app).init();
        shadowOf(Looper.getMainLooper()).idle();
        install("com.android.v5.live.jupiter", null);
        DynamicLiveController controller = start(false, "com.android.v5.live.jupiter");

        assertTrue(controller.analyzeAsr("com.android.v5.live.jupiter", null, "我想看央视五套"));
        assertTrue(controller.analyzeAsr("com.android.v5.live.jupiter", null, "二十五"));
        String open = IBinderCodes.JUPITER_OPEN_LIVE + ":com.android.v5.live.jupiter,com.evpad.liveplus.activity.MainActivity,";
        assertTrue(jupiter.calls.contains(open + "105"));
        assertTrue(jupiter.calls.contains(open + "#25"));
    }

    @Test
    public void channelNamesKeepPlaceNameTaiAndNumbersOfOtherThingsAreNoChannel() throws Exception {
        String pkg = "com.jerry.live.dszb.dsj";
        install(pkg, null);
        write(new File(app.getCacheDir(), "st_live_tv_channel"), "烟台新闻台\n广东卫视\n");
        DynamicLiveController controller = start(true, pkg);

        assertTrue(controller.analyzeAsr(pkg, null, "我想看烟台新闻台"));
        assertTrue(controller.analyzeAsr(pkg, null, "切换到广东卫视台"));
        assertFalse(controller.analyzeAsr(pkg, null, "音量调到十五"));
        List<Intent> sent = shadowApp.getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals("烟台新闻台", sent.get(0).getData().getQueryParameter("cname"));
        assertEquals("广东卫视", sent.get(1).getData().getQueryParameter("cname"));
    }

    @Test
    public void pluginChangesLingxiChannelByNameAndNumberThroughTvManager() throws Exception {
        TvManagerBinder tv = startLingxi();
        DynamicLiveController controller = start(true, "com.hisilicon.tvui");

        assertTrue(controller.analyzeAsr("com.hisilicon.tvui", null, "我要看CCTV5"));
        Local.waitFor("channel by name", () -> tv.calls.contains("changeChannel:080209,105"));
        assertTrue(controller.analyzeAsr("com.hisilicon.tvui", null, "我要看广东体育二台"));
        Local.waitFor("channel by a name with a Chinese numeral", () -> tv.calls.contains("changeChannel:080209,106"));
        assertTrue(controller.analyzeAsr("", null, "换到第五个频道"));
        Local.waitFor("channel by number", () -> tv.calls.contains("changeChannel:080209,5"));
    }

    @Test
    @Config(shadows = MusicKaraokeTest.KeyRecorder.class)
    public void lingxiRawCommandsOpenAnAppSettingsAndSwitchTheSourceAndYmVolumeReachTheirServices() throws Exception {
        TvManagerBinder tv = startLingxi();
        install("com.android.filemanager", null);
        GeneralController general = GeneralController.getInstance(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(general.executeTopTask("打开文件管理"));
        assertEquals("com.android.filemanager", nextActivity().getComponent().getPackageName());
        assertTrue(general.executeTopTask("切换到HDMI 2"));
        Local.waitFor("source change", () -> tv.calls.contains("changeSource:080209,6"));
        assertTrue(general.executeTopTask("打开设置"));
        assertEquals(new ComponentName("com.smart.setting", "com.smart.setting.SettingActivity"), nextActivity().getComponent());
        MusicKaraokeTest.KeyRecorder.keys.clear();
        assertTrue(general.executeTopTask("next channel"));
        Local.waitFor("a channel key", () -> MusicKaraokeTest.KeyRecorder.keys.size() == 1);
        assertTrue(general.executeTopTask("previous channel"));
        Local.waitFor("two channel keys", () -> MusicKaraokeTest.KeyRecorder.keys.size() == 2);
        assertEquals(List.of(KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.KEYCODE_CHANNEL_DOWN), MusicKaraokeTest.KeyRecorder.keys);

        // unmute from zero on a stream of 15 steps: 5 % is less than a step
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        LingxiController.getInstance(app).setVolume(AudioManager.STREAM_MUSIC, 2, 0);
        Local.waitFor("unmuted", () -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);

        YmKtvController.getInstance(app).setVolume(3, 7, 50);
        Intent volume = Local.nextService(Local.to("com.ym.soundconsole.MainService"));
        assertEquals(8, volume.getIntExtra("volume_value", -1));
    }

    @Test
    public void pluginSendsMercuryNextAndPreviousAsKeysToTvManager() throws Exception {
        String pkg = "com.android.v5.live.jupiter";
        channel("060006");
        install(pkg, null);
        DynamicLiveController controller = start(true, pkg);

        assertTrue(controller.analyzeAsr(pkg, null, "下一个台"));
        assertTrue(controller.analyzeAsr(pkg, null, "上一台"));
        List<String> keys = new ArrayList<>();
        for (Intent i; (i = shadowApp.getNextStartedService()) != null; ) {
            if ("com.sellator.TVManager".equals(i.getPackage())) {
                keys.add(i.getStringExtra("actionName"));
            }
        }
        assertEquals(List.of("input keyevent 20 \n", "input keyevent 19 \n"), keys);
    }

    @Test
    public void noLiveAppInstalledPlaysTheNoLiveTvPrompt() throws Exception {
        DynamicLiveController controller = start(false, "com.cm.live");

        assertTrue(controller.analyzeAsr("", null, "我要看CCTV5"));
        assertTrue(Local.nextService(i -> i.hasExtra("asr.audio.play")).getStringExtra("asr.audio.play").startsWith("vf_no_live_tv_available_"));
    }

    @Test
    public void opensLiveAppAndListsInstalledLiveAppsForSettings() throws Exception {
        String pkg = "com.jerry.live.pro";
        install(pkg, null);
        DynamicLiveController controller = start(false, pkg);

        assertTrue(controller.analyzeAsr("", null, "打开直播"));
        assertEquals(pkg, nextActivity().getComponent().getPackageName());
        assertFalse(controller.checkCategory("com.example.notlive"));
        assertEquals(List.of(pkg), controller.getPackageNames());
        assertEquals("", controller.getAppNameMap().get("com.cm.live"));
    }
}
