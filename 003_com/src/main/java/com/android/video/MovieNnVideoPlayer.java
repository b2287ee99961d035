/*
 * Drives a video app by sending it intents. Playback and paging commands are broadcast with
 * controlAction and a string "action" extra. Episode and list selection use searchAction. Searches
 * start an activity through a custom-scheme URI that carries Base64-encoded JSON. Voice text
 * arrives through search or openActor and goes to handleVoiceInput. That method matches fixed
 * phrases first; otherwise it extracts a search keyword and, if the keyword starts with a name
 * from a cached artist list, splits that name off as the actor. Broadcasts always target
 * videoPackage, while launching and log messages use packageName, which setPackageName can change.
 */
package com.android.video;

import com.sellator.aispeech.analyze.live.utils.AppInstallChecker;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MovieNnVideoPlayer extends VideoController {
    private Context context;
    private String logTag = "Yingnn2Video";
    private String schemeUri = "movienn://online2/main";
    private String controlAction = "com.movienn.player.control";
    private String searchAction = "com.movienn.action.search";

    private String packageName = "com.movienn.video";
    private String videoPackage = "com.movienn.video";
    /**
     * Written by setTimeout.
     */
    long position = 0;

    public MovieNnVideoPlayer(Context context) {
        this.context = context;
    }

    @Override
    public void setTimeout(long pos) {
        position = pos;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public void setPackageName(String name) {
        // Any value is accepted here, including empty or null. launchApp then returns without
        // doing anything, and isReady checks this name.
        packageName = name;
     }

    @Override
    public boolean needsReset() {
        return false;
    }

    @Override
    public void next() {
        MyLog.i(logTag, "nextVideo");
    }

    @Override
    public void open() {
        MyLog.d(logTag, "openVideo");
        launchApp(packageName, true);
    }

    @Override
    public void previous() {
        MyLog.i(logTag, "preVideo");
    }

    public void nextPage() {
        sendAction("next_page");
    }

    public void pause() {
        sendAction("pause");
    }

    public void start() {
        sendAction("start");
    }

    public void nextEpisode() {
        // This reuses the episode-selection broadcast with index -1 instead of a real episode
        // number. previousEpisode does the same with -2.
        selectEpisode(-1);
    }

    public void previousEpisode() {
        selectEpisode(-2);
    }

    public void prevPage() {
        sendAction("prev_page");
    }

    public void closePage() {
        sendAction("close_page");
    }

    public void startPlayback() {
        sendAction("start");
    }

    private void sendAction(String action) {
        MyLog.i(logTag, "open video, package:" + packageName + ",action:" + action);
        Intent intent = new Intent();
        intent.setPackage(videoPackage);
        intent.setAction(controlAction);
        Bundle data = new Bundle();
        data.putString("action", action);
        intent.putExtras(data);
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the target app even when it is in
        // the stopped state, for example after a force-stop.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(intent);
    }

    // Returns the longest cached artist name contained in the given text.
    private String matchArtist(String name) {
        // The word list is a file named "artistname" in this app's cache directory, with one name
        // per line.
        String dir = context.getCacheDir().getAbsolutePath() + File.separator;
        String filePath = dir + "artistname";

        String matched = "";
        try {
            List<String> lines = FileUtils.readLines(new File(filePath), "UTF-8");
            int count = 0;
            // The longest non-empty line contained in the text wins, and a tie keeps the earlier
            // line because the comparison is strict. With lines "AB" and "ABC" and the text
            // "ABC演的电影", the result is "ABC". A missing or unreadable file gives "".
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                if (!TextUtils.isEmpty(line)) {
                    if (name.contains(line)) {
                        int len = line.length();
                        if (len > count) {
                            matched = line;
                            count = len;
                        }
                    }
                }
            }

        } catch (Exception e) {
        }
        return matched;
    }

    @Override
    public long getWaitTime() {
        return 1000;
    }

    @Override
    public void setCategory(String keyword) {

    }

    @Override
    public boolean isReady() {
        if (AppInstallChecker.isInstalled(context, packageName)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean openActor(String content) {
        return handleVoiceInput(context, null, content);
    }

    @Override
    public void setReset(boolean playing) {

    }

    public void selectIndex(int index) {
        MyLog.i(logTag, "select, package:" + packageName + ", index:" + index);
        Intent intent = new Intent();
        intent.setPackage(videoPackage);
        intent.setAction(searchAction);
        Bundle data = new Bundle();
        // The index goes in a "play_index" extra, and no "action" extra is set, unlike the episode
        // broadcast.
        data.putInt("play_index", index);
        intent.putExtras(data);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(intent);
    }

    public boolean handleSeek(String content) {
        int type = 1;
        // Type 2 is chosen for phrases with 退 or "backward"; seekByOffset sends type 2 as
        // fast_backward and anything else as fast_forward.
        if (content.contains("退") || content.contains("backward")) {
            type = 2;
        }
        int offset = (int) AppInstallChecker.parseTimeSeconds(content);
        // An offset that is zero or below is rejected, so handleSeek returns false and no
        // broadcast is sent.
        if (offset > 0) {
            // With 到 the offset is treated as an absolute position (seekTo); without it the offset
            // is treated as a relative jump in the chosen direction.
            if (content.contains("到") || content.contains("ward to")) {
                seekTo(offset);
            } else {
                seekByOffset(type, offset);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean search(String keyword, String actor) {
        return handleVoiceInput(context, keyword, actor);
    }

    public void selectEpisode(int index) {
        MyLog.i(logTag, "open video, package:" + packageName + ", index:" + index);
        Intent intent = new Intent();
        intent.setPackage(videoPackage);
        intent.setAction(searchAction);
        Bundle data = new Bundle();
        // A positive value is the spoken episode number. nextEpisode and previousEpisode pass -1
        // and -2 through this same path.
        data.putString("action", "teleplay_ep_selected");
        data.putInt("ep_index", index);

        intent.putExtras(data);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(intent);
    }

    @Override
    public void openVideoApp(boolean isForceLaunch) {
        MyLog.d(logTag, "openVideo");
        launchApp(packageName, isForceLaunch);
    }

    private void launchApp(String packageName, boolean isForceLaunch) {
        try {
            // An empty package name returns quietly. A missing launch intent makes addFlags throw,
            // which is only logged.
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            MyLog.d(logTag, "open video app fail, no video app installed!");
        }
    }

    private boolean handleVoiceInput(Context context, String keyword, String actor) {
        if (TextUtils.isEmpty(actor)) {
            return false;
        }
        if (context == null) {
            return false;
        }
        if (AppInstallChecker.isOpenAppCommand(this.context, actor)) {
            open();
            return true;
        } else {
            // Play, pause, exit, history, favourites and replay phrases use exact matches or
            // endsWith. Episode and page phrases use endsWith, so "下一集" at the end of a longer
            // phrase still counts.
            if (actor.equals("播放") || actor.equals("开始播放") || actor.equals("继续播放") || actor.equals("全屏播放")) {
                start();
                return true;
            } else if (actor.equals("暂停") || actor.equals("暂停播放")) {
                pause();
                return true;
            } else if (actor.endsWith("下一集") || actor.endsWith("下一个")) {
                nextEpisode();
                return true;
            } else if (actor.endsWith("上一集") || actor.endsWith("上一个")) {
                previousEpisode();
                return true;
            } else if (actor.endsWith("下一页") || actor.endsWith( "翻页")) {
                nextPage();
                return true;
            } else if (actor.endsWith("上一页") || actor.endsWith("前一页")) {
                prevPage();
                return true;
            } else if (actor.equals("退出") || actor.equals("返回")|| actor.equals("退出全屏")|| actor.equals("退出播放")) {
                closePage();
                return true;
            } else if (actor.equals("打开历史") || actor.equals("打开历史电影") || actor.equals("历史记录") || actor.endsWith("观看记录")) {
                sendAction("open_history");
                return true;
            } else if (actor.equals("打开收藏") || actor.endsWith("收藏记录") || actor.endsWith("我的收藏")) {
                sendAction("open_fav");
                return true;
            } else if (actor.endsWith("全部电影") || actor.endsWith("全部影视")) {
                sendAction("open_all_movie");
                return true;
            } else if (actor.equals("重播") || actor.equals("重新播放")) {
                startPlayback();
                return true;
            } else if ((actor.contains("快进") || actor.contains("快退") || actor.contains("倒退") || actor.contains("后退")
                    || actor.contains("前进") || actor.contains("向前"))
                    &&(actor.contains("分") || actor.contains("秒") || actor.contains("小时"))) {
                // A seek phrase without a parsable time returns false and skips the search.
                return handleSeek(actor);
            } else if (actor.contains("第") && actor.contains("集")) {
                // A "第…集" or "第…个" phrase with no extractable number falls through to the search
                // below.
                String number = BaseUtils.getChineseNumberString(actor);
                if (!TextUtils.isEmpty(number)) {
                    int value = BaseUtils.chineseToNumber(number);
                    selectEpisode(value);
                    return true;
                }
            } else if (actor.contains("第") && actor.contains("个")) {
                String number = BaseUtils.getChineseNumberString(actor);
                if (!TextUtils.isEmpty(number)) {
                    int value = BaseUtils.chineseToNumber(number);
                    selectIndex(value);
                    return true;
                }
            }

            // The incoming keyword argument is replaced here, so the search is built only from the
            // voice text.
            keyword = AppInstallChecker.extractSearchKeyword(actor);
            String artist = "";
            String matched;
            if (TextUtils.isEmpty("")) {
                matched = matchArtist(keyword);
            } else {
                matched = "";
            }
            if (!TextUtils.isEmpty(matched)) {
                // The artist is split off only when the keyword begins with the cached name.
                // Marker phrases around the name are then trimmed, so "ABC演的电影" is meant to search
                // "电影" with the actor "ABC".
                if (keyword.startsWith(matched)) {
                    if (keyword.contains("导演的")) {
                        keyword = WordsUtils.deleteSpecialWordAndBefore(keyword, matched + "导演的");
                        artist = matched;
                    } else {
                        keyword = WordsUtils.deleteSpecialWordAndBefore(keyword, matched + "演的");
                        keyword = WordsUtils.deleteSpecialWordAndBefore(keyword, matched + "的");
                        keyword = WordsUtils.deleteSpecialWordAndBefore(keyword, matched);

                        artist = matched;
                    }
                }
            }
            try {
                return searchByScheme(keyword, artist, true);
            } catch (Exception e) {
                e.printStackTrace();
                MyLog.e(logTag, MyLog.getStackTraceString(e));
                return false;
            }
        }
    }

    private boolean searchByScheme(String keyword, String actor, boolean doOpenUri) {
        MyLog.i(logTag, "search, keyword:" + keyword + ", by scheme " + doOpenUri);
        try {
            JSONObject root = new JSONObject();
            // The payload has the fixed flags result 0, home 1 and directPlay 0, plus one-element
            // arrays for keyword and actor. An empty artist is still sent as [""].
            root.put("result", 0);
            root.put("home", 1);
            root.put("directPlay", 0);

            JSONArray keywordArr = new JSONArray();
            keywordArr.put(keyword);
            root.put("keyword", keywordArr);

            JSONArray artistArr = new JSONArray();
            artistArr.put(actor);
            root.put("actor", artistArr);

            String jsonStr = root.toString();

            String param = "?voice_data="
                    + Base64.encodeToString(jsonStr.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);

            String uri = schemeUri + param;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Every caller shown passes true, so the URI is opened as an activity. If no activity
            // handles the scheme, startActivity throws and the method returns false.
            if (doOpenUri) {
                context.startActivity(intent);
            } else {
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public void seekByOffset(int type, int offset) {
        MyLog.i(logTag, "seek offset, package:" + packageName + ", type:" + type + ", offset:" + offset);
        Intent intent = new Intent();
        intent.setPackage(videoPackage);
        intent.setAction(controlAction);
        Bundle data = new Bundle();
        if (type == 2) {
            data.putString("action", "fast_backward");
        } else {
            data.putString("action", "fast_forward");
        }
        // Seconds are converted to the milliseconds the receiver expects, so 30 becomes 30000.
        // This int product overflows for offsets above 2147483 seconds.
        data.putInt("time_ms", offset * 1000);

        intent.putExtras(data);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(intent);
    }

    public void seekTo(int offset) {
        MyLog.i(logTag, "seekto, package:" + packageName + ", offset:" + offset);
        Intent intent = new Intent();
        intent.setPackage(videoPackage);
        intent.setAction(controlAction);
        Bundle data = new Bundle();
        data.putString("action", "seekTo");
        // The absolute position is sent in milliseconds, in the same "time_ms" extra that relative
        // seeks use.
        data.putInt("time_ms", offset * 1000);

        intent.putExtras(data);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(intent);
    }
}
