/*
 * Turns recognised Chinese voice phrases into control broadcasts for one video player package.
 * search hands each phrase to processCommand. processCommand first checks for an open-app phrase,
 * which launches the player. It then tries fixed play/pause/navigation phrases, seek phrases with
 * a time unit, and numbered item phrases. Anything left over is sent as a search keyword. Each
 * broadcast goes to targetPackage under actionName and carries an "action" extra, plus "keyword",
 * "num" or "time_ms" where needed. Launching uses packageName instead.
 */
package com.sellator.aispeech.analyze.video;

import com.sellator.aispeech.analyze.live.utils.AppInstallChecker;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;

public class HaiyinVideoHandler extends VideoController {

    private String logTag = "YingnnVideo";
    private Context context;
    /**
     * All broadcasts from this class share this action. The receiver can only tell them apart by
     * the "action" extra in the bundle.
     */
    private String actionName = "com.movienn.player.control";
    /**
     * prepare and openVideoApp launch packageName, and setPackageName replaces it. Broadcasts are
     * always addressed to targetPackage, so changing packageName does not redirect them.
     */
    private String packageName = "com.haiyin.ynnmovie";
    private String targetPackage = "com.haiyin.ynnmovie";

    /**
     * Starts true here, unlike the Netflix and YouTube handlers, and is returned as-is by
     * isLaunchPending.
     */
    boolean enabled = true;
    /**
     * Value in ms returned by getLaunchDelay; it stays 1000 unless setLaunchDelay changes it.
     */
    long delay = 1000;

    public HaiyinVideoHandler(Context context) {
        this.context = context;
    }

    /**
     * Branches are tried top to bottom, so the exact-match phrases win over the looser
     * endsWith/contains tests further down. Returns false for empty text, a null context, a seek
     * offset of zero or less, or an exception while sending the search broadcast.
     */
    private boolean processCommand(Context context, String type, String text) {
        if (!TextUtils.isEmpty(text) && context != null) {
            // An open-app phrase short-circuits everything else: the player is launched rather
            // than sent a command.
            boolean isInstall = AppInstallChecker.isOpenAppCommand(this.context, text);
            if (isInstall) {
                prepare();
                return true;
            }
            // The whole text must equal one of these; for example "全屏播放" also maps to play(),
            // which sends the "start" action.
            if (text.equals("播放") || text.equals("开始播放") || text.equals("继续播放")
                    || text.equals("全屏播放")) {
                play();
            } else if (text.equals("暂停") || text.equals("暂停播放")) {
                pause();
            } else if (text.endsWith("下一集") || text.endsWith("下一个")) {
                nextEpisode();
            } else if (text.endsWith("上一集") || text.endsWith("上一个")) {
                previousEpisode();
            } else if (text.endsWith("下一页") || text.endsWith("翻页")) {
                nextPage();
            } else if (text.endsWith("上一页") || text.endsWith("前一页")) {
                previousPage();
            } else if (text.equals("退出") || text.equals("返回") || text.equals("退出全屏")
                    || text.equals("退出播放")) {
                closePage();
            } else if (text.equals("打开历史") || text.equals("打开历史电影") || text.equals("历史记录")
                    || text.endsWith("观看记录")) {
                sendAction("open_history");
            } else if (text.equals("打开收藏") || text.endsWith("收藏记录") || text.endsWith("我的收藏")) {
                sendAction("open_fav");
            } else if (text.endsWith("全部电影") || text.endsWith("全部影视")) {
                sendAction("open_all_movie");
            } else if (text.equals("重播") || text.equals("重新播放")) {
                replay();
            } else if ((text.contains("快进") || text.contains("快退") || text.contains("倒退") || text.contains("后退")
                    || text.contains("前进") || text.contains("向前"))
                    && (text.contains("分") || text.contains("秒") || text.contains("小时"))) {
                return handleSeekCommand(text);
            } else {
                // Numbered selection: for "第三集", the text from getChineseNumberString goes through
                // chineseToNumber and the int is sent via selectItem. If no number text is found,
                // control falls through to the keyword search.
                if (text.contains("第") && text.contains("集")) {
                    String numString = BaseUtils.getChineseNumberString(text);
                    if (!TextUtils.isEmpty(numString)) {
                        int number = BaseUtils.chineseToNumber(numString);
                        selectItem(number);
                        return true;
                    }
                } else if (text.contains("第") && text.contains("个")) {
                    String numString = BaseUtils.getChineseNumberString(text);
                    if (!TextUtils.isEmpty(numString)) {
                        int number = BaseUtils.chineseToNumber(numString);
                        selectItem(number);
                        return true;
                    }
                }
                // no episode number found: treat the text as a search keyword
                String key = text;
                // Each lead-in phrase is passed to removeWord in turn, so only what remains goes
                // out as the "keyword" extra.
                key = AppInstallChecker.removeWord(key, "我要观看");
                key = AppInstallChecker.removeWord(key, "我想观看");
                key = AppInstallChecker.removeWord(key, "我要看");
                key = AppInstallChecker.removeWord(key, "我想看");
                key = AppInstallChecker.removeWord(key, "我要学");
                key = AppInstallChecker.removeWord(key, "我想学");
                key = AppInstallChecker.removeWord(key, "i want to watch ");
                key = AppInstallChecker.removeWord(key, "i want to see ");

                try {
                    MyLog.i(logTag, "open video, package:" + packageName + "keyword:" + key);

                    Intent intent = new Intent();
                    intent.setPackage(targetPackage);
                    intent.setAction(actionName);
                    Bundle bundle = new Bundle();
                    // search_movie is the only broadcast wrapped in try/catch, which lets this
                    // path return false on failure.
                    bundle.putString("action", "search_movie");
                    bundle.putString("keyword", key);

                    intent.putExtras(bundle);
                    // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the player even if it
                    // was never started or was force-stopped. FLAG_RECEIVER_FOREGROUND runs its
                    // receiver at foreground priority.
                    intent.setFlags(Intent.FLAG_RECEIVER_FOREGROUND | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    this.context.sendBroadcast(intent);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    MyLog.e(logTag, MyLog.getStackTraceString(e));
                    return false;
                }
            }
            // Every branch that sent a fixed command reaches here and reports the phrase as
            // handled.
            return true;
        }
        // Empty text or a null context means nothing was handled.
        return false;
    }

    @Override
    public boolean isLaunchPending() {
        return enabled;
    }

    @Override
    public void setLaunchPending(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public long getLaunchDelay() {
        return delay;
    }

    @Override
    public void setLaunchDelay(long delay) {
        this.delay = delay;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void prepare() {
        MyLog.d(logTag, "openVideo");
        launchApp(packageName, true);
    }

    @Override
    public void openVideoApp(boolean speek) {
        MyLog.d(logTag, "openVideo");
        launchApp(packageName, speek);
    }

    /**
     * getLaunchIntentForPackage returns null when the package is absent or has no launcher entry.
     * The NullPointerException that follows on addFlags is caught, so a missing app only leaves a
     * debug log.
     */
    private void launchApp(String packageName, boolean speek) {
        try {
            // An empty packageName, for instance after setPackageName(""), returns before touching
            // the package manager.
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            Intent intent = this.context.getPackageManager().getLaunchIntentForPackage(packageName);
            // NEW_TASK is required because context need not be an Activity, and starting an
            // activity from a non-Activity context needs it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        } catch (Exception e) {
            MyLog.d(this.logTag, "open video app fail, no video app installed!");
        }
    }

    @Override
    public boolean search(String type, String text) {
        return processCommand(context, type, text);
    }

    @Override
    public void setLaunchActivity(String text) {
    }


    /**
     * Shared sender for commands that need only the "action" extra. It has no try/catch, so an
     * exception from sendBroadcast reaches the caller.
     */
    private void sendAction(String action) {
        MyLog.i(logTag, "open video, package:" + packageName + ",action:" + action);

        Intent intent = new Intent();
        intent.setPackage(targetPackage);
        intent.setAction(actionName);
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_RECEIVER_FOREGROUND | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        this.context.sendBroadcast(intent);
    }

    public void nextPage() {
        sendAction("next_page");
    }

    public void pause() {
        sendAction("pause");
    }

    public void play() {
        sendAction("start");
    }

    public void nextEpisode() {
    }

    public void previousEpisode() {
    }

    public void previousPage() {
        sendAction("prev_page");
    }

    public void closePage() {
        sendAction("close_page");
    }

    public void replay() {
        sendAction("start");
    }

    /**
     * Type 2 means backward and any other value means forward. offset is in seconds and is sent in
     * milliseconds, so 90 becomes time_ms 90000. Offsets above 2147483 seconds overflow the int
     * multiplication.
     */
    public void sendSeek(int type, int offset) {
        MyLog.i(logTag, "seek offset, package:" + packageName + ", type:" + type
                + ", offset:" + offset);
        Intent intent = new Intent();
        intent.setPackage(targetPackage);
        intent.setAction(actionName);
        Bundle bundle = new Bundle();
        if (type == 2) {
            bundle.putString("action", "fast_backward");
        } else {
            bundle.putString("action", "fast_forward");
        }
        bundle.putInt("time_ms", offset * 1000);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_RECEIVER_FOREGROUND | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        this.context.sendBroadcast(intent);
    }

    public boolean handleSeekCommand(String text) {
        // 1 = forward, 2 = backward
        int type = 1;
        // Any text containing 退 (快退, 倒退, 后退) or "backward" seeks back. Text with only 快进, 前进 or 向前
        // keeps the default forward.
        if (text.contains("退") || text.contains("backward")) {
            type = 2;
        }
        // parseTimeOffset's result is cast to int. Zero or less makes the method return false, so
        // processCommand reports the phrase as unhandled.
        int offset = (int) AppInstallChecker.parseTimeOffset(text);
        if (offset > 0) {
            // A "到" (as in 快进到) or "ward to" marks an absolute target, so it goes to seekTo
            // instead of a relative sendSeek.
            if (text.contains("到") || text.contains("ward to")) {
                seekTo(offset);
            } else {
                sendSeek(type, offset);
            }
            return true;
        }
        return false;
    }

    public void seekTo(int offset) {
        MyLog.i(logTag, "seekto, package:" + packageName + ", offset:" + offset);
    }

    /**
     * index is not range-checked; whatever chineseToNumber produced goes out unchanged as "num"
     * with the select_item action.
     */
    public void selectItem(int index) {
        MyLog.i(logTag, "open video, package:" + packageName + ", index:" + index);

        Intent intent = new Intent();
        intent.setPackage(targetPackage);
        intent.setAction(actionName);
        Bundle bundle = new Bundle();
        bundle.putString("action", "select_item");
        bundle.putInt("num", index);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_RECEIVER_FOREGROUND | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        this.context.sendBroadcast(intent);
    }

}
