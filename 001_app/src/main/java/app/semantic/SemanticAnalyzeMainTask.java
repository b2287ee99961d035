/*
 * Routes one recognised speech text to the analyzer that can act on it, choosing by category bit
 * masks. run guards against overlapping tasks with a static flag and calls processAsrText. That
 * method normalises the text, finds the foreground package and lets a few stateful analyzers claim
 * the text outright. Otherwise it builds a SemanticInfo whose category bits decide which handlers
 * priorityAnalyze tries, in a fixed order. A handler that needs a matching app in front may block
 * in waitForSoftware, which other threads end through cancelTask or resetTask via two volatile
 * flags. Each successful handler ORs its bit into resultCategory, which is reported and stored so
 * a later text with no category of its own can inherit it.
 */
package app.semantic;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import speech.SpeechAnalyzer;

import com.sellator.aispeech.analyze.general.GeneralController;
import com.sellator.aispeech.analyze.general.GeneralSemanticAnalyze;
import com.sellator.aispeech.analyze.general.SemanticInfo;
import com.sellator.aispeech.analyze.live.DynamicLiveController;
import com.sellator.aispeech.analyze.video.VideoJarController;
import com.sellator.aispeech.authorize.AuthorizeController;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;
import com.sellator.aispeech.utils.SystemUtils;
import com.spreada.utils.chinese.ZHConverter;

import app.device.AppConfig;
import app.device.FeatureFlags;
import app.device.FunctionUtils;
import app.device.SystemIntents;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.music.control.MusicAnalyzer;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

import story.StoryAnalyzerLoader;

import home.HomeAnalyzer;
import command.CommandAnalyzer;
import app.cook.CookController;
import app.ktv.KtvController;
import app.playback.PlaybackController;
import app.sports.SportsController;
import app.store.AppStoreController;
import app.tvmanager.AidlController;
import tv.TvAnalyzer;
import asr.AsrStackStore;
import stats.AsrStatsHolder;
import chat.AppCategoryChecker;
import image.ImageAnalyzer;
import corporate.CorporateAnalyzer;
import keyboard.KeyboardAnalyzer;
import education.EducationAnalyzer;
import device.DeviceAnalyzer;
import wake.WakeAnalyzer;
import nav.NavAnalyzer;
import psvideo.PsVideoAnalyzer;
import shopping.ShoppingAnalyzer;
import phone.PhoneAnalyzer;
import cooking.CookingAnalyzer;
import imoran.ImoranAnalyzer;

/**
 * The public reload and processing methods synchronise on the instance, so a reload called from
 * another thread waits until the text being processed is finished.
 */
public class SemanticAnalyzeMainTask implements Runnable {

    private static final String TAG = "SemanticAnalyzeMainTask";

    /**
     * Static, so it is shared by every instance: while one run is in progress, run on any instance
     * returns at once.
     */
    private static boolean running = false;
    private static boolean reloaded = false;

    private Context context;

    /**
     * Set for each text in processAsrText; the per-category analyze methods treat home like having
     * no foreground app and skip their app check.
     */
    private boolean isHome;
    /**
     * Text being processed; rewritten in place by conversion and keyword replacement, then cleared
     * by run or by the general top-task path.
     */
    private String asrText;
    /**
     * Foreground package for the current text; it stays empty when neither lookup in
     * processAsrText returns one.
     */
    private String topApp;
    /**
     * True while waitForSoftware polls; another thread clearing it through resetTask ends the wait
     * as ready.
     */
    private volatile boolean waitingForApp = false;
    /**
     * Set by cancelTask from another thread; it stops a wait and skips every remaining handler
     * block in priorityAnalyze and generalAnalyze.
     */
    private volatile boolean cancelled = false;

    /**
     * Number of one-second polls waitForSoftware makes before it gives up and closes the prompt.
     */
    private final int waitSeconds = AppConfig.maxSessions;

    private TvAnalyzer tvAnalyzer;
    private HomeAnalyzer homeAnalyzer;
    private DynamicLiveController liveAnalyzer;
    private MusicAnalyzer musicAnalyzer;
    private KtvController karaokeAnalyzer;
    private VideoJarController videoAnalyzer;
    private StoryAnalyzerLoader storyAnalyzer;
    private CookController photoAnalyzer;
    private GeneralController generalController;
    private GeneralSemanticAnalyze semanticAnalyzer;
    private SpeechAnalyzer speechAnalyzer;
    private AidlController topAppProvider;
    private CommandAnalyzer commandAnalyzer;
    private AppCategoryChecker chatAnalyzer;
    private EducationAnalyzer educationAnalyzer;
    private ShoppingAnalyzer shoppingAnalyzer;
    private ImageAnalyzer imageAnalyzer;
    private DeviceAnalyzer deviceAnalyzer;
    private KeyboardAnalyzer keyboardAnalyzer;
    private PlaybackController playbackAnalyzer;
    private PsVideoAnalyzer psVideoAnalyzer;
    private NavAnalyzer navAnalyzer;
    private SportsController calendarAnalyzer;
    private CookingAnalyzer cookingAnalyzer;
    private AppStoreController appStoreAnalyzer;
    private WakeAnalyzer wakeAnalyzer;
    private PhoneAnalyzer phoneAnalyzer;
    private CorporateAnalyzer corporateAnalyzer;
    private ImoranAnalyzer imoranAnalyzer;

    /**
     * Fetches each analyzer with getInstance(context), then hands eleven of them to
     * semanticAnalyzer through its setters before any text is parsed.
     */
    public SemanticAnalyzeMainTask(Context context) {
        this.context = context;
        asrText = null;
        topApp = null;

        liveAnalyzer = DynamicLiveController.getInstance(context);
        musicAnalyzer = MusicAnalyzer.getInstance(context);
        karaokeAnalyzer = KtvController.getInstance(context);
        videoAnalyzer = VideoJarController.getInstance(context);
        storyAnalyzer = StoryAnalyzerLoader.getInstance(context);
        psVideoAnalyzer = PsVideoAnalyzer.getInstance(context);
        homeAnalyzer = HomeAnalyzer.getInstance(context);
        photoAnalyzer = CookController.getInstance(context);
        generalController = GeneralController.getInstance(context);
        tvAnalyzer = TvAnalyzer.getInstance(context);
        speechAnalyzer = SpeechAnalyzer.getInstance(context);
        semanticAnalyzer = GeneralSemanticAnalyze.getInstance(context);
        commandAnalyzer = CommandAnalyzer.getInstance(context);
        chatAnalyzer = AppCategoryChecker.getInstance(context);
        educationAnalyzer = EducationAnalyzer.getInstance(context);
        topAppProvider = AidlController.getInstance(context);
        shoppingAnalyzer = ShoppingAnalyzer.getInstance(context);
        wakeAnalyzer = WakeAnalyzer.getInstance(context);
        imageAnalyzer = ImageAnalyzer.getInstance(context);
        corporateAnalyzer = CorporateAnalyzer.getInstance(context);
        phoneAnalyzer = PhoneAnalyzer.getInstance(context);
        navAnalyzer = NavAnalyzer.getInstance(context);
        cookingAnalyzer = CookingAnalyzer.getInstance(context);
        appStoreAnalyzer = AppStoreController.getInstance(context);
        playbackAnalyzer = PlaybackController.getInstance(context);
        calendarAnalyzer = SportsController.getInstance(context);
        deviceAnalyzer = DeviceAnalyzer.getInstance(context);
        imoranAnalyzer = ImoranAnalyzer.getInstance(context);
        keyboardAnalyzer = KeyboardAnalyzer.getInstance(context);

        semanticAnalyzer.setAILive(liveAnalyzer);
        semanticAnalyzer.setAIHome(homeAnalyzer);
        semanticAnalyzer.setAIShopping(shoppingAnalyzer);
        semanticAnalyzer.setAIStory(storyAnalyzer);
        semanticAnalyzer.setAppStore(appStoreAnalyzer);
        semanticAnalyzer.setAIVideo(videoAnalyzer);
        semanticAnalyzer.setAIMusic(musicAnalyzer);
        semanticAnalyzer.setAIKaraoke(karaokeAnalyzer);
        semanticAnalyzer.setAIEducation(educationAnalyzer);
        semanticAnalyzer.setPSVideo(psVideoAnalyzer);
        semanticAnalyzer.setCorporate(corporateAnalyzer);
    }

    /**
     * Returns false only for an empty package. Otherwise each matching check reloads its own
     * analyzer, so a package that is both a live and a music app is reloaded twice over. The
     * result is true even when nothing matched.
     */
    private boolean reloadApp(String pkgName) {
        MyLog.d(TAG, "reload app," + pkgName);
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        if (liveAnalyzer.checkCategory(pkgName)) {
            liveAnalyzer.reload(pkgName);
        }
        if (videoAnalyzer.checkCategory(context, pkgName)) {
            videoAnalyzer.restartLibrary(pkgName);
        }
        if (karaokeAnalyzer.checkCategory(pkgName)) {
            karaokeAnalyzer.reloadDefault(pkgName);
        }
        if (musicAnalyzer.checkCategory(pkgName)) {
            musicAnalyzer.reload(pkgName);
        }
        return true;
    }

    /**
     * First pass, used when the recognised categories overlap the foreground app's category; it
     * returns false at once when the app has no category. It builds a separate SemanticInfo with
     * the same keyword map but a narrowed category and runs priorityAnalyze on it.
     */
    private boolean topAppPriorityAnalyze(long topAppCategory, SemanticInfo filterSemanticInfo, final String asrText) {
        MyLog.d(TAG, "topAppPriorityAnalyzeTask.");
        if (topAppCategory == 0) return false;

        long asrCategory = filterSemanticInfo.getAsrCategory();
        SemanticInfo topAppFilterSemanticInfo = new SemanticInfo();
        topAppFilterSemanticInfo.setKeywordMap(filterSemanticInfo.getKeywordMap());
        // keep the top app's category plus the categories not bound to a specific app type
        asrCategory = (topAppCategory) | (asrCategory & 0x1L) | (asrCategory & 0x2L);
        // The next assignment ORs asrCategory with parts of itself, and the mask after it keeps
        // every bit the line above could set. The result is therefore topAppCategory plus bits 0x1
        // and 0x2 of the recognised value: top 0x20 with recognised 0x123 gives 0x23.
        asrCategory = asrCategory | (asrCategory & 0x4L) | (asrCategory & 0x100L) | (asrCategory & 0x4000L)
                | (asrCategory & 0x20000L) | (asrCategory & 0x1000L) | (asrCategory & 0x1000000L)
                | (asrCategory & 0x40000L) | (asrCategory & 0x200L) | (asrCategory & 0x100000L)
                | (asrCategory & 0x80000L) | (asrCategory & 0x10L) | (asrCategory & 0x80000000L)
                | (asrCategory & 0x400L) | (asrCategory & 0x800000L) | (asrCategory & 0x2000000L)
                | (asrCategory & 0x4000000L);
        asrCategory = asrCategory & (topAppCategory | 0x1L | 0x2L | 0x4L | 0x10L | 0x100L | 0x200L | 0x400L
                | 0x1000L | 0x4000L | 0x20000L | 0x40000L | 0x80000L | 0x100000L | 0x800000L
                | 0x1000000L | 0x2000000L | 0x4000000L | 0x80000000L);
        topAppFilterSemanticInfo.setAsrCategory(asrCategory);

        // The foreground category is passed on so the general parser inside priorityAnalyze
        // receives it alongside the text.
        return priorityAnalyze(topAppFilterSemanticInfo, asrText, topAppCategory);
    }

    /**
     * Shows an ASR prompt naming the wanted kind of app, then polls once a second. Returns true
     * when another thread clears waitingForApp or when all waitSeconds polls pass, and false on a
     * cancel or an exception while sleeping. It runs inside processAsrText's lock, while
     * cancelTask and resetTask are unsynchronized, so they can end the wait.
     */
    private synchronized boolean waitForSoftware(String category) {
        // With prompts disabled, no prompt is shown and the category handler runs straight away.
        if (AppConfig.disableAsrPrompt) {
            startAiManagerDelayed(5000);
            return true;
        }
        SystemUtils.sendAsrPrompt(context, category);
        waitingForApp = true;
        cancelled = false;
        boolean ready = false;
        int count = waitSeconds;
        // Post-decrement: with waitSeconds 3 the loop sleeps three times and leaves count at -1,
        // while a break leaves count at 0 or above, so count < 0 below means a timeout only. With
        // waitSeconds 0 the loop never runs and count becomes -1.
        while (count-- > 0) {
            try {
                Thread.sleep(1000);
                if (!waitingForApp) {
                    ready = true;
                    break;
                }
                if (cancelled) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        // A timeout closes the prompt and is still treated as ready, so the category handler runs
        // with the topApp captured before the wait.
        if (count < 0) {
            SystemUtils.sendAsrPrompt(context, "asr.prompt.close");
            ready = true;
        }
        // The delayed service start is scheduled only for a ready result, never after a cancel or
        // an interrupted sleep.
        if (ready) {
            startAiManagerDelayed(5000);
        }
        return ready;
    }

    /**
     * Maps a package to category bits. Live (0x4) and video (0x8) are tested independently, but
     * the chain from karaoke to navigation takes only the first match, so a karaoke app never also
     * gets the music bit 0x20. Example: a package that is both live and karaoke yields 0x44.
     */
    private long getCategoryOf(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) return 0;
        long category = 0;
        if (liveAnalyzer.checkCategory(pkgName)) {
            category |= 0x4L;
        }
        if (videoAnalyzer.checkCategory(context, pkgName)) {
            category |= 0x8L;
        }
        if (karaokeAnalyzer.checkCategory(pkgName)) {
            category |= 0x40L;
        } else if (musicAnalyzer.checkCategory(pkgName)) {
            category |= 0x20L;
        } else if (storyAnalyzer.checkCategory(pkgName)) {
            category |= 0x800000L;
        } else if (photoAnalyzer.isSupportedPackage(pkgName)) {
            category |= 0x2000L;
        } else if (educationAnalyzer.checkCategory(pkgName)) {
            category |= 0x10000L;
        } else if (chatAnalyzer.isSupportedApp(pkgName)) {
            category |= 0x8000L;
        } else if (psVideoAnalyzer.checkCategory(pkgName)) {
            category |= 0x400000L;
        } else if (shoppingAnalyzer.checkCategory(pkgName)) {
            category |= 0x200L;
        } else if (appStoreAnalyzer.checkCategory(context, pkgName)) {
            category |= 0x2000000L;
        } else if (navAnalyzer.isSupportedApp(context, pkgName)) {
            category |= 0x100000L;
        }
        // Playback takes precedence. Otherwise a package name containing the matched string gets
        // 0x40000, 0x80000, 0x100000 and 0x200000 together, three of which select the phone,
        // cooking and navigation handlers in priorityAnalyze.
        if (playbackAnalyzer.isPlaybackPackage(pkgName)) {
            category |= 0x4000000L;
        } else if (TextUtils.equals("net.imoran.main.launcher", pkgName) || pkgName.contains("net.imoran")) {
            category |= 0x3C0000L;
        }
        return category;
    }

    /**
     * Rewrites the text with the first matching line of a comma-separated rule file in the app
     * cache dir. Returns null for empty text, and the text unchanged when no line matches or the
     * file can't be read.
     */
    private String replaceKeyword(String text) {
        if (TextUtils.isEmpty(text)) return null;
        String path = context.getCacheDir().getAbsolutePath() + File.separator;
        String fileName = path + "semantic_keyword_hashmap";
        try {
            @SuppressWarnings("unchecked")
            List<String> contents = FileUtils.readLines(new File(fileName), "UTF-8");
            for (int i = 0; i < contents.size(); i++) {
                String value = contents.get(i);
                if (TextUtils.isEmpty(value)) continue;
                // Lines with fewer than two fields are skipped, and fields after the second are
                // ignored.
                String[] vals = value.split(",");
                if (vals == null || vals.length < 2) continue;
                // A left side starting with = is compared, ignoring case, to the whole text after
                // WordsUtils.deleteStartWords(vals[0], "="), and a match returns the right side as
                // the entire new text. Any other left side that occurs anywhere in the text
                // triggers WordsUtils.replaceSpecialWord with the pair.
                if (vals[0].startsWith("=")) {
                    String leftText = WordsUtils.deleteStartWords(vals[0], "=");
                    if (text.equalsIgnoreCase(leftText)) {
                        return vals[1];
                    }
                } else if (text.contains(vals[0])) {
                    return WordsUtils.replaceSpecialWord(text, vals[0], vals[1]);
                }
            }
        } catch (Exception ignored) {
        }
        return text;
    }

    /**
     * Returns at once. When the checked package is installed, a new thread sleeps delayMills and
     * then starts the deep-clean service, so waitForSoftware is not held up by the delay.
     */
    private void startAiManagerDelayed(long delayMills) {
        try {
            boolean installed = BaseUtils.checkPackageInstalled(context, "com.sellator.TVManager");
            if (!installed) {
                MyLog.d(TAG, "no aimanager.");
                return;
            }
            final long delay = delayMills;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(delay);
                        SystemIntents.startDeepCleanService(context, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the general parser only when bit 0x1 is clear; when the bit is set, priorityAnalyze has
     * already had its chance to run that parser if the feature is authorised. It parses the
     * asrText field, and text serves only as the emptiness guard; processAsrText passes the same
     * string for both.
     */
    private boolean generalAnalyze(SemanticInfo semanticInfo, final String text) {
        MyLog.d(TAG, "generalAnalyzeTask.");
        if (TextUtils.isEmpty(text) || semanticInfo == null) return false;
        boolean result = false;
        long category = semanticInfo.getAsrCategory();
        if (!cancelled && (category & 0x1L) == 0) {
            result = generalController.parseAsrText(asrText);
            if (result) {
                resultCategory |= 0x1L;
            }
        }
        return result;
    }

    /**
     * True when no keyword carries a bit of category and at least one carries some other bit. A
     * matching keyword stops the scan with false whatever came before it, so HashMap order doesn't
     * change the answer. Example: with category 0x100, {a:0x20} gives true, {a:0x20, b:0x100}
     * gives false, and an empty map gives false.
     */
    private boolean hasOtherCategoryKeyword(long category, SemanticInfo semanticInfo) {
        // The keyword map must be non-null, since this log line calls size() on it before the try.
        MyLog.d(TAG, "hasOtherCategoryKeyword, topAppCat:" + category + ",keyword num:" + semanticInfo.getKeywordMap().size());
        boolean hasOtherKeyWord = false;
        // Bitwise complement: every bit except those of category.
        long otherCategory = 0xFFFFFFFFFFFFFFFFl ^ category;
        try {
            MyLog.d(TAG, "category:" + category + ",neg:" + otherCategory);
            HashMap<String, Long> map = semanticInfo.getKeywordMap();
            Iterator<Map.Entry<String, Long>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Long> firstEntry = iterator.next();
                String value = firstEntry.getKey();
                Long key = firstEntry.getValue();
                MyLog.d(TAG, "keyword:" + value + ", cat:" + key);
                if (TextUtils.isEmpty(value)) continue;
                // Because the tests use > 0, an AND whose sign bit 0x8000000000000000 is set is
                // negative and counts as no match.
                if ((key & category) > 0) {
                    hasOtherKeyWord = false;
                    break;
                }
                if ((key & otherCategory) > 0) {
                    hasOtherKeyWord = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasOtherKeyWord;
    }

    /**
     * Needs device function level 10 or more. At that level it always reports success, since the
     * home analyzer returns nothing, so reaching the home block ends the dispatch.
     */
    private boolean analyzeHomeAsr(Context context, String text) {
        int level = FunctionUtils.getFunctionLevel(context, BaseUtils.getDeviceModel());
        if (level < 10) {
            return false;
        }
        homeAnalyzer.analyzeAsr(text); //home不返回结果
        return true;
    }

    /**
     * Readiness rule shared in shape by the other analyzeXAsr methods. At home or with no known
     * foreground app the app check is skipped, but here only while FeatureFlags.active is false.
     * With another app in front, a supported app is ready at once, and an unsupported one leads to
     * waitForSoftware, again only when the flag is off. The analyzer's own result is returned.
     */
    private boolean analyzeChatAsr(Context context, String text) {
        boolean ready = isHome || TextUtils.isEmpty(topApp);
        if (!ready) {
            ready = chatAnalyzer.isSupportedApp(topApp);
            if (!ready) {
                if (!FeatureFlags.active) {
                    ready = waitForSoftware("Chat软件");
                }
            }
        } else {
            ready = !FeatureFlags.active;
        }
        if (ready) {
            ready = chatAnalyzer.analyzeAsr(topApp, text);
        }
        return ready;
    }

    /**
     * Requires function level 6 or more; there is no app check and no wait.
     */
    private boolean analyzeImageAsr(Context context, String text) {
        int level = FunctionUtils.getFunctionLevel(context, BaseUtils.getDeviceModel());
        if (level < 6) {
            return false;
        }
        return photoAnalyzer.executeAsr(topApp, text);
    }

    /**
     * Same level-6 gate as analyzeImageAsr, then the education analyzer decides.
     */
    private boolean analyzeEducationAsr(Context context, String text) {
        int level = FunctionUtils.getFunctionLevel(context, BaseUtils.getDeviceModel());
        if (level < 6) {
            return false;
        }
        return educationAnalyzer.analyzeAsr(topApp, text);
    }

    /**
     * Ignores FeatureFlags.active, unlike live, video, playback and chat. Home or no top app goes
     * straight to the analyzer, and a non-karaoke app in front always leads to the prompt and
     * wait.
     */
    private boolean analyzeKaraokeAsr(Context context, String text) {
        boolean ready = isHome || TextUtils.isEmpty(topApp);
        if (!ready) {
            ready = karaokeAnalyzer.checkCategory(topApp);
            if (!ready) {
                ready = waitForSoftware("K歌软件");
            }
        }
        if (ready) {
            return karaokeAnalyzer.analyzeAsr(topApp, text);
        }
        return false;
    }

    /**
     * Same rule as analyzeChatAsr; the keyword map from SemanticInfo is passed along with the
     * text.
     */
    private boolean analyzeLiveAsr(Context context, String text, HashMap keyword) {
        boolean ready = isHome || TextUtils.isEmpty(topApp);
        if (!ready) {
            ready = liveAnalyzer.checkCategory(topApp);
            if (!ready) {
                if (!FeatureFlags.active) {
                    ready = waitForSoftware("直播软件");
                }
            }
        } else {
            ready = !FeatureFlags.active;
        }
        if (ready) {
            return liveAnalyzer.analyzeAsr(topApp, keyword, text);
        }
        return false;
    }

    /**
     * Same rule as analyzeKaraokeAsr with the music check; a wait that times out still runs the
     * handler.
     */
    private boolean analyzeMusicAsr(Context context, String text) {
        boolean ready = isHome || TextUtils.isEmpty(topApp);
        if (!ready) {
            ready = musicAnalyzer.checkCategory(topApp);
            if (!ready) {
                ready = waitForSoftware("音乐软件");
            }
        }
        if (ready) {
            return musicAnalyzer.analyzeAsr(topApp, text);
        }
        return false;
    }

    /**
     * Same rule as analyzeKaraokeAsr, prompting with the same video label as analyzeVideoAsr.
     */
    private boolean analyzePsVideoAsr(Context context, String text) {
        boolean ready = isHome || TextUtils.isEmpty(topApp);
        if (!ready) {
            ready = psVideoAnalyzer.checkCategory(topApp);
            if (!ready) {
                ready = waitForSoftware("视频软件");
            }
        }
        if (ready) {
            return psVideoAnalyzer.analyzeAsr(topApp, text);
        }
        return false;
    }

    /**
     * Same rule as analyzeChatAsr; success means playbackAnalyzer.openChannel returned true for
     * the keywords and text.
     */
    private boolean analyzePlaybackAsr(Context context, String text, HashMap keyword) {
        boolean ready = isHome || TextUtils.isEmpty(topApp);
        if (!ready) {
            ready = playbackAnalyzer.isPlaybackPackage(topApp);
            if (!ready) {
                if (!FeatureFlags.active) {
                    ready = waitForSoftware("回看软件");
                }
            }
        } else {
            ready = !FeatureFlags.active;
        }
        if (ready) {
            return playbackAnalyzer.openChannel(topApp, keyword, text);
        }
        return false;
    }

    /**
     * Same rule as analyzeKaraokeAsr with the shopping check.
     */
    private boolean analyzeShoppingAsr(Context context, String text) {
        boolean ready = isHome || TextUtils.isEmpty(topApp);
        if (!ready) {
            ready = shoppingAnalyzer.checkCategory(topApp);
            if (!ready) {
                ready = waitForSoftware("购物软件");
            }
        }
        if (ready) {
            return shoppingAnalyzer.analyzeAsr(topApp, text);
        }
        return false;
    }

    /**
     * Same rule as analyzeKaraokeAsr with the story check.
     */
    private boolean analyzeStoryAsr(Context context, String text) {
        boolean ready = isHome || TextUtils.isEmpty(topApp);
        if (!ready) {
            ready = storyAnalyzer.checkCategory(topApp);
            if (!ready) {
                ready = waitForSoftware("故事软件");
            }
        }
        if (ready) {
            return storyAnalyzer.analyzeAsr(topApp, text);
        }
        return false;
    }

    /**
     * Same rule as analyzeChatAsr with the video package check.
     */
    private boolean analyzeVideoAsr(Context context, String text) {
        boolean ready = isHome || TextUtils.isEmpty(topApp);
        if (!ready) {
            ready = videoAnalyzer.checkCategory(context, topApp);
            if (!ready) {
                if (!FeatureFlags.active) {
                    ready = waitForSoftware("视频软件");
                }
            }
        } else {
            ready = !FeatureFlags.active;
        }
        if (ready) {
            return videoAnalyzer.analyzeAsr(topApp, text);
        }
        return false;
    }

    /**
     * Tries handlers in a fixed order and calls none after the first success. Each block needs its
     * bit in both asrCategory and the authorised feature mask, plus no cancel. Each success ORs
     * its bit into resultCategory, so one call adds at most one handler bit.
     */
    private boolean priorityAnalyze(SemanticInfo semanticInfo, final String text, long topAppCategory) {
        MyLog.d(TAG, "priorityAnalyzeTask.");
        if (TextUtils.isEmpty(text) || semanticInfo == null) return false;
        long asrCategory = semanticInfo.getAsrCategory();
        // With zero categories nothing is tried, and the imoran fallback at the end is not reached
        // either.
        if (asrCategory == 0l) return false;

        AuthorizeController authController = AuthorizeController.getInstance(context);
        long funcCategory = authController.getModelInfo().features;

        boolean result = false;
        HashMap<String, Long> keywords = semanticInfo.getKeywordMap();

        // result is still false here, so general parsing runs whenever its bit is present and
        // authorised.
        if (!cancelled && (asrCategory & 0x1L & funcCategory) > 0) {
            result = generalController.parseAsrText(asrText, topAppCategory);
            if (result) {
                resultCategory |= 0x1L;
            }
        }
        if (!cancelled && (asrCategory & 0x2L & funcCategory) > 0) {
            if (!result) {
                result = generalController.openAppByName(asrText);
                if (result) {
                    resultCategory |= 0x2L;
                }
            }
        }

        // Playback and live are not guarded by hasOtherCategoryKeyword, and both may block in
        // waitForSoftware.
        if (!cancelled && (asrCategory & 0x4000000L & funcCategory) > 0) {
            if (!result) {
                result = analyzePlaybackAsr(context, asrText, keywords);
                if (result) {
                    resultCategory |= 0x4000000L;
                }
            }
        }
        if (!cancelled && (asrCategory & 0x4L & funcCategory) > 0) {
            if (!result) {
                result = analyzeLiveAsr(context, asrText, keywords);
                if (result) {
                    resultCategory |= 0x4L;
                }
            }
        }

        // From here on, most blocks run hasOtherCategoryKeyword even after an earlier success,
        // which only logs; the handler itself is skipped.
        if (!cancelled && (asrCategory & 0x100L & funcCategory) > 0) {
            boolean hasOtherKeyWord = hasOtherCategoryKeyword(0x100L, semanticInfo);
            if (!result && !hasOtherKeyWord) {
                boolean isLearning = true;
                // The TV analyzer gets isLearning true only when the keyword map is null or empty.
                if (semanticInfo.getKeywordMap() != null && semanticInfo.getKeywordMap().size() != 0) {
                    isLearning = false;
                }
                result = tvAnalyzer.analyzeAsr(asrText, isLearning);
                if (result) {
                    resultCategory |= 0x100L;
                }
            }
        }
        if (!cancelled && (asrCategory & 0x4000L & funcCategory) > 0) {
            boolean hasOtherKeyWord = hasOtherCategoryKeyword(0x4000L, semanticInfo);
            if (!result && !hasOtherKeyWord) {
                result = commandAnalyzer.analyzeAsr(asrText);
                if (result) {
                    resultCategory |= 0x4000L;
                }
            }
        }
        if (!cancelled && (asrCategory & 0x20000L & funcCategory) > 0) {
            boolean hasOtherKeyWord = hasOtherCategoryKeyword(0x20000L, semanticInfo);
            if (!result && !hasOtherKeyWord) {
                result = imageAnalyzer.analyzeAsr(asrText);
                if (result) {
                    resultCategory |= 0x20000L;
                }
            }
        }
        if (!cancelled && (asrCategory & 0x1000L & funcCategory) > 0) {
            boolean hasOtherKeyWord = hasOtherCategoryKeyword(0x1000L, semanticInfo);
            if (!result && !hasOtherKeyWord) {
                result = analyzeHomeAsr(context, asrText);
                if (result) {
                    resultCategory |= 0x1000L;
                }
            }
        }

        if (!cancelled && (asrCategory & 0x1000000L & funcCategory) > 0) {
            boolean hasOtherKeyWord = hasOtherCategoryKeyword(0x1000000L, semanticInfo);
            if (!result && !hasOtherKeyWord) {
                result = corporateAnalyzer.analyzeAsr(asrText);
                if (result) {
                    resultCategory |= 0x1000000L;
                }
            }
        }

        // This bit is checked without the feature mask; processAsrText adds it for a supported
        // foreground app that has no category of its own.
        if (!cancelled && (asrCategory & 0x1000000000000000L) > 0) {
            if (!result) {
                result = imoranAnalyzer.analyzeAsr(topApp, asrText);
                if (result) {
                    resultCategory |= 0x1000000000000000L;
                }
            }
        }

        if (!cancelled && (asrCategory & 0x40000L & funcCategory) > 0) {
            boolean hasOtherKeyWord = hasOtherCategoryKeyword(0x40000L, semanticInfo);
            if (!result && !hasOtherKeyWord) {
                result = phoneAnalyzer.analyzeAsr(topApp, asrText);
                if (result) {
                    resultCategory |= 0x40000L;
                }
            }
        }
        if (!cancelled && (asrCategory & 0x200L & funcCategory) > 0) {
            boolean hasOtherKeyWord = hasOtherCategoryKeyword(0x200L, semanticInfo);
            if (!result && !hasOtherKeyWord) {
                result = analyzeShoppingAsr(context, asrText);
                if (result) {
                    resultCategory |= 0x200L;
                }
            }
        }
        if (!cancelled && (asrCategory & 0x100000L & funcCategory) > 0) {
            boolean hasOtherKeyWord = hasOtherCategoryKeyword(0x100000L, semanticInfo);
            if (!result && !hasOtherKeyWord) {
                result = navAnalyzer.analyzeAsr(topApp, asrText);
                if (result) {
                    resultCategory |= 0x100000L;
                }
            }
        }
        if (!cancelled && (asrCategory & 0x80000L & funcCategory) > 0) {
            boolean hasOtherKeyWord = hasOtherCategoryKeyword(0x80000L, semanticInfo);
            if (!result && !hasOtherKeyWord) {
                result = cookingAnalyzer.analyzeAsr(topApp, asrText);
                if (result) {
                    resultCategory |= 0x80000L;
                }
            }
        }
        // Bits 0x80 and 0x10 both route to speechAnalyzer.analyzeAsr, and each is recorded under
        // its own bit.
        if (!cancelled && (asrCategory & 0x80L & funcCategory) > 0) {
            boolean hasOtherKeyWord = hasOtherCategoryKeyword(0x80L, semanticInfo);
            if (!result && !hasOtherKeyWord) {
                result = speechAnalyzer.analyzeAsr(asrText);
                if (result) {
                    resultCategory |= 0x80L;
                }
            }
        }
        if (!cancelled && (asrCategory & 0x10L & funcCategory) > 0) {
            boolean hasOtherKeyWord = hasOtherCategoryKeyword(0x10L, semanticInfo);
            if (!result && !hasOtherKeyWord) {
                result = speechAnalyzer.analyzeAsr(asrText);
                if (result) {
                    resultCategory |= 0x10L;
                }
            }
        }
        if (!cancelled && (asrCategory & 0x80000000L & funcCategory) > 0) {
            boolean hasOtherKeyWord = hasOtherCategoryKeyword(0x80000000L, semanticInfo);
            if (!result && !hasOtherKeyWord) {
                result = deviceAnalyzer.analyzeAsr(topApp, asrText);
                if (result) {
                    resultCategory |= 0x80000000L;
                }
            }
        }
        if (!cancelled && (asrCategory & 0x400L & funcCategory) > 0) {
            boolean hasOtherKeyWord = hasOtherCategoryKeyword(0x400L, semanticInfo);
            if (!result && !hasOtherKeyWord) {
                result = calendarAnalyzer.openSportsApp(topApp, asrText);
                if (result) {
                    resultCategory |= 0x400L;
                }
            }
        }
        if (!cancelled && (asrCategory & 0x800000L & funcCategory) > 0) {
            boolean hasOtherKeyWord = hasOtherCategoryKeyword(0x800000L, semanticInfo);
            if (!result && !hasOtherKeyWord) {
                result = analyzeStoryAsr(context, asrText);
                if (result) {
                    resultCategory |= 0x800000L;
                }
            }
        }
        // Karaoke and music share one keyword check on 0x60, so a keyword of either doesn't block
        // the other. The karaoke priority flag decides whether karaoke is tried before music (this
        // block) or after it (the block below). A karaoke success sets the flag and a music
        // success clears it. Example: flag false, music fails, karaoke succeeds, so karaoke goes
        // first next time.
        if (karaokeAnalyzer.getPriority() && !cancelled && (asrCategory & 0x40L & funcCategory) > 0) {
            boolean hasOtherKeyWord = hasOtherCategoryKeyword(0x40L | 0x20L, semanticInfo);
            if (!result && !hasOtherKeyWord) {
                result = analyzeKaraokeAsr(context, asrText);
                if (result) {
                    resultCategory |= 0x40L;
                    karaokeAnalyzer.setPriority(true);
                }
            }
        }
        if (!cancelled && (asrCategory & 0x20L & funcCategory) > 0) {
            boolean hasOtherKeyWord = hasOtherCategoryKeyword(0x40L | 0x20L, semanticInfo);
            if (!result && !hasOtherKeyWord) {
                result = analyzeMusicAsr(context, asrText);
                if (result) {
                    resultCategory |= 0x20L;
                    karaokeAnalyzer.setPriority(false);
                }
            }
        }
        // Reached only with the flag false. If the first karaoke block ran and failed, the flag is
        // still true, so karaoke is never tried twice.
        if (!karaokeAnalyzer.getPriority() && !cancelled && (asrCategory & 0x40L & funcCategory) > 0) {
            boolean hasOtherKeyWord = hasOtherCategoryKeyword(0x40L | 0x20L, semanticInfo);
            if (!result && !hasOtherKeyWord) {
                result = analyzeKaraokeAsr(context, asrText);
                if (result) {
                    resultCategory |= 0x40L;
                    karaokeAnalyzer.setPriority(true);
                }
            }
        }
        if (!cancelled && (asrCategory & 0x400000L & funcCategory) > 0) {
            boolean hasOtherKeyWord = hasOtherCategoryKeyword(0x400000L, semanticInfo);
            if (!result && !hasOtherKeyWord) {
                result = analyzePsVideoAsr(context, asrText);
                if (result) {
                    resultCategory |= 0x400000L;
                }
            }
        }

        if (!cancelled && (asrCategory & 0x2000L & funcCategory) > 0) {
            boolean hasOtherKeyWord = hasOtherCategoryKeyword(0x2000L, semanticInfo);
            if (!result && !hasOtherKeyWord) {
                result = analyzeImageAsr(context, asrText);
                if (result) {
                    resultCategory |= 0x2000L;
                }
            }
        }

        if (!cancelled && (asrCategory & 0x10000L & funcCategory) > 0) {
            boolean hasOtherKeyWord = hasOtherCategoryKeyword(0x10000L, semanticInfo);
            if (!result && !hasOtherKeyWord) {
                result = analyzeEducationAsr(context, asrText);
                if (result) {
                    resultCategory |= 0x10000L;
                }
            }
        }

        if (!cancelled && (asrCategory & 0x2000000L & funcCategory) > 0) {
            boolean hasOtherKeyWord = hasOtherCategoryKeyword(0x2000000L, semanticInfo);
            if (!result && !hasOtherKeyWord) {
                result = appStoreAnalyzer.analyzeAsr(topApp, asrText);
                if (result) {
                    resultCategory |= 0x2000000L;
                }
            }
        }

        if (!cancelled && (asrCategory & 0x8L & funcCategory) > 0) {
            boolean hasOtherKeyWord = hasOtherCategoryKeyword(0x8L, semanticInfo);
            if (!result && !hasOtherKeyWord) {
                result = analyzeVideoAsr(context, asrText);
                if (result) {
                    resultCategory |= 0x8L;
                }
            }
        }

        // For a supported foreground app, this fallback runs whatever the category bits, as long
        // as nothing has succeeded, and comes before chat.
        if (!cancelled && imoranAnalyzer.isSupportedApp(topApp) && !result) {
            result = imoranAnalyzer.analyzeAsr(topApp, asrText);
            if (result) {
                resultCategory |= 0x1000000000000000L;
            }
        }

        // Chat is the last handler tried.
        if (!cancelled && (asrCategory & 0x8000L & funcCategory) > 0) {
            boolean hasOtherKeyWord = hasOtherCategoryKeyword(0x8000L, semanticInfo);
            if (!result && !hasOtherKeyWord) {
                result = analyzeChatAsr(context, asrText);
                if (result) {
                    resultCategory |= 0x8000L;
                }
            }
        }
        return result;
    }

    /**
     * Like the other public reload methods, this waits on the instance lock for any text being
     * processed.
     */
    public synchronized void reloadKaraokeApp(String topApp) {
        karaokeAnalyzer.reloadLibrary(topApp);
    }

    public synchronized void updateLiveApp(String topApp) {
        liveAnalyzer.reloadLibrary(topApp);
    }

    public synchronized void updateMusicApp(String topApp) {
        musicAnalyzer.reloadLibrary(topApp);
    }

    /**
     * Resets keyboardAnalyzer, which processAsrText lets claim a text whenever isActive returns
     * true.
     */
    public synchronized void resetWakeup() {
        keyboardAnalyzer.reset();
    }

    /**
     * Ignores an empty package; otherwise it reloads every analyzer whose category the package
     * matches.
     */
    public synchronized void refreshApp(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        reloadApp(pkgName);
    }

    public synchronized void updateVideoApp(String topApp) {
        videoAnalyzer.reloadLibrary(topApp);
    }

    private long resultCategory;

    /**
     * Not synchronized; run reads this text and clears it afterwards, so it must be set again
     * before each run.
     */
    public void setAsrText(String asrText) {
        this.asrText = asrText;
    }

    /**
     * Handles asrText end to end under the instance lock. Early claims by the command, chat,
     * keyboard and general top-task paths return without reporting. Otherwise the semantic pass,
     * the priority passes and the fallbacks decide, and the outcome is either an AI-behaviour
     * report or the unknown-audio prompt.
     */
    public synchronized void processAsrText() {
        resultCategory = 0;
        // The original text is kept for reporting and storing, while asrText itself is rewritten
        // below.
        String srcAsrText = asrText;
        // A waiting command analyzer gets the raw text, before conversion and keyword replacement.
        if (commandAnalyzer.isWaiting()) {
            commandAnalyzer.analyzeAsr(asrText);
            return;
        }
        asrText = ZHConverter.getInstance(1).convert(asrText);
        asrText = replaceKeyword(asrText);

        // topAppProvider is asked first and BaseUtils.getTopApp is the fallback. The monitor
        // service is then told whether the fallback found a package (clear) or not (usage
        // permission).
        topApp = topAppProvider.getTopActivity();
        if (TextUtils.isEmpty(topApp)) {
            topApp = BaseUtils.getTopApp(context);
            if (!TextUtils.isEmpty(topApp)) {
                SystemUtils.sendActionToMonitorService(context, "msg.action", "msg.action.clear");
            } else {//no permission
                SystemUtils.sendActionToMonitorService(context, "msg.action", "msg.value.usage.permission");
            }
        }
        // A supported chat app in front takes every text, before home detection.
        if (chatAnalyzer.isSupportedApp(topApp)) {
            chatAnalyzer.analyzeAsr(topApp, asrText);
            return;
        }
        isHome = BaseUtils.isHome(context, topApp);
        MyLog.d(TAG, "home " + isHome);

        if (chatAnalyzer.isBusy()) { //忙时不进行其他响应。
            chatAnalyzer.analyzeAsr(topApp, asrText);
            return;
        }

        // The keyboard analyzer keeps the text only when it is active and its handler succeeds;
        // otherwise processing continues.
        if (keyboardAnalyzer.isActive() && keyboardAnalyzer.analyzeAsr(topApp, asrText)) {
            return;
        }

        GeneralController generalController1 = GeneralController.getInstance(context);
        // A successful top task ends processing here, clearing asrText and the static running flag
        // directly.
        if (generalController1.executeTopTask(asrText)) {
            asrText = null;
            running = false;
            return;
        }

        long topCategory = getCategoryOf(topApp);
        boolean parseResult = false;
        // getAsrSemanticInfo supplies the categories and keyword map that steer the passes below.
        semanticAnalyzer.parseAsrText(topApp, asrText);
        SemanticInfo semanticInfo = semanticAnalyzer.getAsrSemanticInfo();
        MyLog.d(TAG, "semanticInfo:" + semanticInfo.getAsrCategory());
        if (topCategory == 0) { //顶部无法识别的软件，则筛选非指令的识别结果。
            MyLog.d(TAG, "topCategory:" + topCategory);
            if (imoranAnalyzer.isSupportedApp(topApp)) {
                semanticInfo.addAsrCategory(0x1000000000000000L);
                MyLog.d(TAG, "add top category");
            }
            // With an unrecognised app and no category, the last stored result may be carried
            // over.
            if (semanticInfo.getAsrCategory() == 0) {
                try {
                    // This app's own package in front is treated as home.
                    if (!TextUtils.isEmpty(topApp) && context.getApplicationInfo().packageName.equals(topApp)) {
                        MyLog.d(TAG, "try as home!");
                        isHome = true;
                    }
                    AsrStackStore asrStackStore = AsrStackStore.getInstance(context.getApplicationContext());
                    String cont = asrStackStore.getLastRecord();
                    // The stored record is JSON with a category and an optional time. No record,
                    // bad JSON or a missing category throws, and nothing is carried over.
                    JSONObject jsonObject = new JSONObject(cont);
                    long category = jsonObject.getLong("category");
                    if (jsonObject.has("time")) {
                        long time = jsonObject.getLong("time");
                        long now = System.currentTimeMillis();
                        // Records older than 15 minutes (900000 ms) are dropped: one stored 20
                        // minutes ago is 1200000 ms old, so category becomes 0. A record without a
                        // time never expires.
                        if (now - time > 15 * 60 * 1000) {
                            category = 0;
                        }
                    }
                    MyLog.d(TAG, "is home:" + isHome);
                    if (isHome) {
                        // At home only bit 0x100, handled by tvAnalyzer, carries over, and only
                        // for texts shorter than five characters. Elsewhere the record must share
                        // a bit with the fixed mask 0x86fd267c.
                        if ((category & 0x100L) != 0 && asrText.length() < 5) {
                            semanticInfo.addAsrCategory(category);
                        }
                    } else {
                        if ((category & 0x86fd267cL) != 0) {
                            semanticInfo.addAsrCategory(category);
                            MyLog.d(TAG, "add last category," + category + "," + semanticInfo.getAsrCategory());
                        }
                    }
                } catch (Exception e) {
                    MyLog.d(TAG, "AsrStackUtil error!");
                }
            }
        } else {
            if ((semanticInfo.getAsrCategory() & topCategory) > 0) {  //对于可以识别的软件，则优先筛选与识别软件相同的或者相关的
                parseResult = topAppPriorityAnalyze(topCategory, semanticInfo, asrText);
            }
            // The top category is added whether or not the first pass ran, so the full pass below
            // also considers the app's own handlers.
            semanticInfo.addAsrCategory(topCategory);
            MyLog.d(TAG, "add top category," + topCategory + "," + semanticInfo.getAsrCategory());

        }
        // Fallback chain, each step taken only when all before it failed: full priority pass,
        // general parse, imoran for a supported app, then the wake analyzer.
        if (!parseResult) {
            parseResult = priorityAnalyze(semanticInfo, asrText, topCategory);
        }
        if (!parseResult) {
            parseResult = generalAnalyze(semanticInfo, asrText);
        }
        if (!parseResult && imoranAnalyzer.isSupportedApp(topApp)) {
            parseResult = imoranAnalyzer.analyzeAsr(topApp, asrText);
            if (parseResult) {
                resultCategory |= 0x1000000000000000L;
            }
        }
        // The wake analyzer runs only when the category re-read from semanticAnalyzer is zero, and
        // its success records bit 0x10000000.
        if (!parseResult && semanticAnalyzer.getAsrSemanticInfo().getAsrCategory() == 0) {
            parseResult = wakeAnalyzer.analyzeAsr(asrText);
            if (parseResult) {
                resultCategory |= 0x10000000L;
            }
        }
        // Only handled texts are reported and stored, always with the original, unconverted text.
        if (parseResult) {
            Bundle bundle = new Bundle();
            bundle.putString("asr.behavior.ai.result", srcAsrText);
            bundle.putLong("asr.behavior.ai.category", resultCategory);
            SystemUtils.sendAiBehavior(context.getApplicationContext(), bundle);
            // The record that a later text without a category of its own carries over (step above).
            AsrStackStore.getInstance(context.getApplicationContext()).addRecord(srcAsrText, resultCategory);
        }
        if (!parseResult) {
            SystemUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.unknown");
        }
    }

    /**
     * Not synchronized, so it works while processAsrText holds the lock. A waiting waitForSoftware
     * sees it within about a second, and priorityAnalyze skips its remaining blocks.
     */
    public void cancelTask() {
        cancelled = true;
    }

    /**
     * Clearing waitingForApp during a wait makes waitForSoftware end as ready on its next tick; a
     * pending cancel is cleared as well.
     */
    public void resetTask() {
        waitingForApp = false;
        cancelled = false;
    }

    @Override
    public void run() {
        if (running) {
            MyLog.d(TAG, "The last task is not finished yet. Just return.");
            return;
        }
        running = true;
        waitingForApp = false;
        cancelled = false;
        if (reloaded) {
            reloaded = false;
        }
        if (!TextUtils.isEmpty(asrText)) {
            processAsrText();
            // The time is stamped only when there was text to process.
            AsrStatsHolder.getInstance().lastAnalyzeTime = System.currentTimeMillis();
        }
        asrText = null;
        running = false;
    }
}
