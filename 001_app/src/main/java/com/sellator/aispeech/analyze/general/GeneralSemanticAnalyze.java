package com.sellator.aispeech.analyze.general;

import android.content.Context;
import android.text.TextUtils;

import com.sellator.aispeech.analyze.live.DynamicLiveController;
import com.sellator.aispeech.analyze.video.VideoJarController;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.ktv.KtvController;
import app.music.control.MusicAnalyzer;
import app.store.AppStoreController;
import corporate.CorporateAnalyzer;
import education.EducationAnalyzer;
import home.HomeAnalyzer;
import psvideo.PsVideoAnalyzer;
import shopping.ShoppingAnalyzer;
import story.StoryAnalyzerLoader;

/**
 * Gives a recognised text the category bits of the router's table and the keyword map: each word
 * or app name found, with the bits it stands for. App names come from the registries handed in
 * (setAIVideo, setAILive, ...); the words are those the controllers behind each bit act on.
 */
public class GeneralSemanticAnalyze {
    private static final String TAG = "GeneralSemanticAnalyze";
    private static GeneralSemanticAnalyze instance;

    /** Category bit, then the words that give it. */
    private static final Object[][] WORDS = {
            {0x1L, new String[]{"设置", "音量", "声音", "静音", "大声", "小声", "主页", "首页", "主界面", "桌面", "返回",
                    "退出", "取消", "上一步", "向右", "向左", "向上", "向下", "往右", "往左", "往上", "往下", "右边", "确认",
                    "菜单", "关机", "待机", "蓝牙", "wifi", "网络", "麦克风", "话筒", "唤醒", "清理", "相机", "拍照", "日历",
                    "u盘", "硬盘", "本地视频", "应用", "设备信息", "volume", "sound", "mute", "home", "back", "setting"}},
            {0x4000000L, new String[]{"回看"}},
            {0x100L, new String[]{"换台", "上一个台", "下一个台", "上一台", "下一台", "频道", "信号源", "hdmi"}},
            {0x4000L, new String[]{"搜索", "查找"}},
            {0x20000L, new String[]{"照片", "相册", "图片", "截图", "截屏"}},
            {0x40000L, new String[]{"电话", "打给", "呼叫", "通话"}},
            {0x200L, new String[]{"购物", "买", "商品"}},
            {0x100000L, new String[]{"导航", "地图", "怎么走", "路线"}},
            {0x10L, new String[]{"天气", "气温", "温度", "下雨", "下雪", "带伞", "雾霾", "股票", "股价", "上证指数", "深证成指"}},
            {0x80L, new String[]{"什么", "为什么", "怎么样", "多少", "是谁", "哪里", "几点", "吗", "?", "？"}},
            {0x80000000L, new String[]{"亮度", "屏幕"}},
            {0x400L, new String[]{"健身", "运动", "锻炼", "瑜伽", "体育"}},
            {0x800000L, new String[]{"故事", "童话", "绘本"}},
            {0x40L, new String[]{"唱", "k歌", "卡拉ok", "点歌", "伴奏"}},
            {0x20L, new String[]{"歌", "音乐", "听", "专辑", "spotify", "播放"}},
            {0x400000L, new String[]{"广场舞", "跳舞", "舞蹈"}},
            {0x2000L, new String[]{"菜谱", "做菜", "怎么做", "美食", "我想吃", "我要吃"}},
            {0x10000L, new String[]{"学习", "课程", "英语", "数学", "语文", "古诗", "单词"}},
            {0x2000000L, new String[]{"下载", "安装", "应用商店", "应用市场"}},
            {0x8L, new String[]{"电影", "电视剧", "综艺", "动漫", "动画片", "纪录片", "视频", "我想看", "我要看", "播放",
                    // the app names the video registry resolves (VideoControllerManager.resolveController)
                    "腾讯视频", "云视听极光", "爱奇艺", "银河奇异果", "优酷", "cibn", "酷喵影视", "南瓜电影", "b站", "云视听小电视",
                    "youtube", "netflix", "奈飞", "木星点播", "金星点播", "超能点播", "恒星点播", "鲨鱼点播", "金星影视"}},
            {0x8000L, new String[]{"聊天", "聊聊", "陪我"}},
    };
    /**
     * Live-TV words give the category only: the live handlers open a bit-4 key in place of the
     * text, so the keys with bit 4 are the live apps' names and the channel is read from the text.
     * 频道 is TV control's (0x100): the live step, which comes first, would take "十五频道".
     */
    private static final String[] LIVE_WORDS = {"直播", "卫视", "电视台", "cctv", "中央"};
    private static final String[] OPEN_VERBS = {"打开", "启动", "启用", "open ", "go to "};

    private final Context context;
    private SemanticInfo semanticInfo = new SemanticInfo();
    private final ArrayList<String> openAppNames = new ArrayList<>();

    private DynamicLiveController live;
    private VideoJarController video;
    private MusicAnalyzer music;
    private KtvController karaoke;
    private HomeAnalyzer home;
    private ShoppingAnalyzer shopping;
    private StoryAnalyzerLoader story;
    private AppStoreController appStore;
    private EducationAnalyzer education;
    private PsVideoAnalyzer psVideo;
    private CorporateAnalyzer corporate;

    private GeneralSemanticAnalyze(Context context) {
        this.context = context;
        loadOpenApps();
    }

    public static synchronized GeneralSemanticAnalyze getInstance(Context context) {
        if (instance == null) {
            instance = new GeneralSemanticAnalyze(context);
        }
        return instance;
    }

    public void setAILive(DynamicLiveController c) { live = c; }
    public void setAIVideo(VideoJarController c) { video = c; }
    public void setAIMusic(MusicAnalyzer c) { music = c; }
    public void setAIKaraoke(KtvController c) { karaoke = c; }
    public void setAIHome(HomeAnalyzer c) { home = c; }
    public void setAIShopping(ShoppingAnalyzer c) { shopping = c; }
    public void setAIStory(StoryAnalyzerLoader c) { story = c; }
    public void setAppStore(AppStoreController c) { appStore = c; }
    public void setAIEducation(EducationAnalyzer c) { education = c; }
    public void setPSVideo(PsVideoAnalyzer c) { psVideo = c; }
    public void setCorporate(CorporateAnalyzer c) { corporate = c; }

    /**
     * Reads the names of the apps that may be opened by voice from the list the open-apps update
     * fetches (cacheDir/openapplist.json): an array of names, or of objects with "name".
     */
    public synchronized void loadOpenApps() {
        openAppNames.clear();
        try {
            File file = new File(context.getCacheDir(), "openapplist.json");
            if (!file.exists()) {
                return;
            }
            JSONArray array = new JSONArray(FileUtils.readFileToString(file, "UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                String name = item != null ? item.optString("name") : array.optString(i);
                if (!TextUtils.isEmpty(name)) {
                    openAppNames.add(name.toLowerCase(Locale.ROOT));
                }
            }
        } catch (Exception e) {
            MyLog.e(TAG, "open apps list: " + e);
        }
    }

    public synchronized void parseAsrText(String topApp, String text) {
        SemanticInfo info = new SemanticInfo();
        semanticInfo = info;
        if (TextUtils.isEmpty(text)) {
            return;
        }
        String word = text.toLowerCase(Locale.ROOT);
        for (Object[] row : WORDS) {
            for (String key : (String[]) row[1]) {
                if (word.contains(key)) {
                    add(info, key, (Long) row[0]);
                }
            }
        }
        for (String key : LIVE_WORDS) {
            if (word.contains(key)) {
                info.addAsrCategory(0x4L);
            }
        }
        // a number before 台 is a channel number, as TvAnalyzer takes it ("换到十五台")
        String number = BaseUtils.getChineseNumberString(word);
        if (!number.isEmpty() && word.contains(number + "台")) {
            add(info, number + "台", 0x100L);
        }
        for (String verb : OPEN_VERBS) {
            if (word.startsWith(verb)) {
                info.addAsrCategory(0x2L);
                for (String name : openAppNames) {
                    if (word.contains(name)) {
                        add(info, name, 0x2L);
                    }
                }
            }
        }
        addAppNames(info, word, live == null ? null : live.getAppNameMap(), 0x4L);
        addAppNames(info, word, video == null ? null : video.getAppListMap(), 0x8L);
        addAppNames(info, word, music == null ? null : music.getAppNameMap(), 0x20L);
        addAppNames(info, word, karaoke == null ? null : karaoke.getAppListMap(), 0x40L);
        addAppNames(info, word, story == null ? null : story.getAppNameMap(), 0x800000L);
        addAppNames(info, word, education == null ? null : education.getAppNameMap(), 0x10000L);
        addAppNames(info, word, psVideo == null ? null : psVideo.getAppNameMap(), 0x400000L);
        addAppNames(info, word, shopping == null ? null : shopping.getAppNameMap(), 0x200L);
        addAppNames(info, word, appStore == null ? null : appStore.getAppNameMap(), 0x2000000L);
        if (home != null && home.findDevice(word) != null) {
            add(info, home.findDevice(word), 0x1000L);
        }
        if (corporate != null && corporate.findKeyword(word) != null) {
            add(info, corporate.findKeyword(word), 0x1000000L);
        }
        MyLog.d(TAG, "parse " + text + " in " + topApp + ": " + info.getAsrCategory() + " " + info.getKeywordMap());
    }

    private static void add(SemanticInfo info, String keyword, long category) {
        info.addAsrCategory(category);
        Long old = info.getKeywordMap().get(keyword);
        info.getKeywordMap().put(keyword, old == null ? category : old | category);
    }

    /** The registries map package to app name; a name in the text gives the registry's bit. */
    private static void addAppNames(SemanticInfo info, String word, Map names, long category) {
        if (names == null) {
            return;
        }
        for (Object name : names.values()) {
            String key = name == null ? "" : name.toString().toLowerCase(Locale.ROOT);
            if (!key.isEmpty() && word.contains(key)) {
                add(info, key, category);
            }
        }
    }

    public SemanticInfo getAsrSemanticInfo() {
        return semanticInfo;
    }
}
