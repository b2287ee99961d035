/*
 * Drives one external video app from recognized speech by sending intents rather than calling a
 * player API. search hands the text to handleVoiceCommand, which maps fixed phrases to broadcasts
 * carrying an action extra and maps episode and item numbers to broadcasts carrying an index.
 * Seeks become broadcasts carrying milliseconds. Text that matches no command is cut to a keyword,
 * checked against a cached list of artist names, and sent as Base64 JSON inside a view-scheme URL
 * that starts the app's activity. Launching uses videoPackage, while every broadcast goes to
 * targetPackage.
 */
package com.sellator.aispeech.analyze.video;

import com.sellator.aispeech.analyze.live.utils.AppInstallChecker;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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

public class MovienVideoController extends VideoController {
    private String logTag = "Yingnn2Video";
    /**
     * Deep link opened by searchVideo, with the payload appended as the voice_data query
     * parameter.
     */
    private String schemeUrl = "movienn://online2/main";
    /**
     * Broadcast action for player and page commands from sendControlAction, seekByOffset and
     * seekTo; searchAction carries episode and item picks instead.
     */
    private String controlAction = "com.movienn.player.control";
    private String searchAction = "com.movienn.action.search";

    private String videoPackage = "com.movienn.video";
    /**
     * setPackageName changes only videoPackage, which is launched and logged. Broadcasts always
     * go to this fixed package.
     */
    private String targetPackage = "com.movienn.video";
    private Context context;

    public MovienVideoController(Context context) {
        this.context = context;
    }

    @Override
    public String getPackageName() {
        return videoPackage;
    }

    /**
     * An empty name returns at once. A package with no launch intent makes
     * getLaunchIntentForPackage return null, so addFlags throws and the failure is only logged.
     */
    private void launchApp(String packageName, boolean bNewInstance) {
        try {
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            PackageManager mPackageManager = context.getPackageManager();
            Intent intent = mPackageManager.getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            MyLog.d(logTag, "open video app fail, no video app installed!");
        }
    }

    /**
     * The page and player commands routed here share this one broadcast and differ only in the
     * action string. FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the app even when it
     * has never run or was force-stopped.
     */
    private void sendControlAction(String action) {
        MyLog.i(logTag, "open video, package:"+videoPackage+",action:"+action);
        Intent intent = new Intent();
        intent.setPackage(targetPackage);
        intent.setAction(controlAction);
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(intent);
    }

    /**
     * The first match wins. Commands use exact equality or endsWith, so a longer sentence ending
     * in 下一集 still counts as next episode. The 下一个 and 上一个 tests come before the 第…个 branch, so
     * those phrases never reach item selection. The search path reports true even when searchVideo
     * fails, since its boolean result is not checked.
     */
    private boolean handleVoiceCommand(Context context, String sourceApp, String voiceText) {
        if (!TextUtils.isEmpty(voiceText) && context != null) {
            if (AppInstallChecker.isOpenAppCommand(this.context, voiceText)) {
                prepare();
                return true;
            } else if (voiceText.equals("播放") || voiceText.equals("开始播放") || voiceText.equals("继续播放")||voiceText.equals("全屏播放")) {
                startPlayback();
                return true;
            } else if (voiceText.equals("暂停") || voiceText.equals("暂停播放")) {
                pausePlayback();
                return true;
            }else if(voiceText.endsWith("下一集")||voiceText.endsWith("下一个")){
                selectNextEpisode();
                return true;
            }else if(voiceText.endsWith("上一集")||voiceText.endsWith("上一个")){
                selectPreviousEpisode();
                return true;
            }else if(voiceText.endsWith("下一页")||voiceText.endsWith("翻页")){
                playNextPage();
                return true;
            }else if(voiceText.endsWith("上一页")||voiceText.endsWith("前一页")){
                playPreviousPage();
                return true;
            }else if (voiceText.equals("退出") || voiceText.equals("返回") || voiceText.equals("退出全屏")|| voiceText.equals("退出播放")) {
                closePage();
                return true;
            } else if (voiceText.equals("打开历史") || voiceText.equals("打开历史电影") || voiceText.equals("历史记录") || voiceText.endsWith("观看记录")) {
                sendControlAction("open_history");
                return true;
            } else if (voiceText.equals("打开收藏") || voiceText.endsWith("收藏记录") || voiceText.endsWith("我的收藏")) {
                sendControlAction("open_fav");
                return true;
            } else if(voiceText.endsWith("全部电影") || voiceText.endsWith("全部影视")){
                sendControlAction("open_all_movie");
                return true;
            } else if (voiceText.equals("重播") || voiceText.equals("重新播放")) {
                // Replay sends the same start action as plain play.
                resumePlayback();
                return true;
            } else if ((voiceText.contains("快进") || voiceText.contains("快退") || voiceText.contains("倒退") || voiceText.contains("后退") || voiceText.contains("前进") || voiceText.contains("向前"))
                    && (voiceText.contains("分") || voiceText.contains("秒") || voiceText.contains("小时"))) {
                // Needs a Chinese direction word and a time unit; a false from handleSeekCommand
                // ends the command without a search.
                return handleSeekCommand(voiceText);
            }  else if(voiceText.contains("第")&&voiceText.contains("集")){
                String chineseNumber = BaseUtils.getChineseNumberString(voiceText);
                if(!TextUtils.isEmpty(chineseNumber)){
                    int episode = BaseUtils.chineseToNumber(chineseNumber);
                    selectEpisode(episode);
                    return true;
                }
            }else if(voiceText.contains("第")&&voiceText.contains("个")){
                String chineseNumber = BaseUtils.getChineseNumberString(voiceText);
                if(!TextUtils.isEmpty(chineseNumber)){
                    int index = BaseUtils.chineseToNumber(chineseNumber);
                    selectItem(index);
                    return true;
                }
            }

            // From here the text is treated as a search, and extractSearchKeyword trims it to the
            // keyword.
            voiceText = AppInstallChecker.extractSearchKeyword(voiceText);

            String actorName = "";
            if(TextUtils.isEmpty(actorName)){
                actorName = findArtistName(voiceText);
            }

            // the actor is only passed on when the text starts with the found name
            String actor = "";
            // Longer forms are stripped first: the name plus 演的, then the name plus 的, then the
            // bare name. This way a text such as X演的Y ends up as Y rather than 演的Y. When 导演的 is
            // present, only the name plus 导演的 is removed.
            if (!TextUtils.isEmpty(actorName) && voiceText.startsWith(actorName)) {
                if(voiceText.contains("导演的")){
                    voiceText = WordsUtils.deleteSpecialWordAndBefore(voiceText,actorName+"导演的");
                }else {
                    voiceText = WordsUtils.deleteSpecialWordAndBefore(voiceText,actorName+"演的");
                    voiceText = WordsUtils.deleteSpecialWordAndBefore(voiceText,actorName+"的");
                    voiceText = WordsUtils.deleteSpecialWordAndBefore(voiceText,actorName);
                }
                actor = actorName;
            }

            try {
                searchVideo(voiceText,actor, true);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                MyLog.e(logTag, MyLog.getStackTraceString(e));
            }
        }
        return false;
    }

    /**
     * Reads one name per line from the artistname file in the cache directory and returns the
     * longest line contained in the text; on equal lengths the earlier line wins. A missing or
     * unreadable file, or no match, gives an empty string. Example: with lines AB and ABC and a
     * text containing ABC, both lines match and ABC is returned.
     */
    private String findArtistName(String voiceText) {
        String actorName = "";
        String filePath = context.getCacheDir().getAbsolutePath() + File.separator
                + "artistname";
        try {
            List<String> lines = FileUtils.readLines(new File(filePath), "UTF-8");
            int max = 0;
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                if (!TextUtils.isEmpty(line)) {
                    if (voiceText.contains(line)) {
                        int len = line.length();
                        if (len > max) {
                            actorName = line;
                            max = len;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return actorName;
    }

    /**
     * Builds a JSON payload with fixed result, home and directPlay values and single-element
     * keyword and actor arrays, where the actor may be an empty string. bUseIntent chooses between
     * starting an activity and broadcasting the same view intent. Any exception, such as no
     * activity handling the scheme, returns false.
     */
    private boolean searchVideo(String keyword, String actor, boolean bUseIntent) {
        MyLog.i(logTag, "search, keyword:"+keyword+", by scheme "+bUseIntent);
        try {
            JSONObject nameValuePairs = new JSONObject();
            nameValuePairs.put("result", 0);
            nameValuePairs.put("home", 1);
            nameValuePairs.put("directPlay", 0);
            //关键词
            JSONArray keywordJsonArray = new JSONArray();
            keywordJsonArray.put(keyword);
            nameValuePairs.put("keyword", keywordJsonArray);
            //演员
            JSONArray actorJsonArray = new JSONArray();
            actorJsonArray.put(actor);
            nameValuePairs.put("actor", actorJsonArray);
            // URL-safe Base64 without wrapping replaces + and / with - and _ and adds no line
            // breaks, so the payload can sit in the query string.
            String url = schemeUrl+"?voice_data="+Base64.encodeToString(nameValuePairs.toString().getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES | Intent.FLAG_ACTIVITY_NEW_TASK);
            if (bUseIntent) {
                context.startActivity(intent);
            } else {
                context.sendBroadcast(intent);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sent on searchAction with the action teleplay_ep_selected; next and previous episode reuse
     * it with ep_index -1 and -2 in place of a number.
     */
    public void selectEpisode(int ep){
        MyLog.i(logTag, "open video, package:"+videoPackage+", index:"+ep);
        Intent intent = new Intent();
        intent.setPackage(targetPackage);
        intent.setAction(searchAction);
        Bundle bundle = new Bundle();
        bundle.putString("action", "teleplay_ep_selected");
        bundle.putInt("ep_index",ep);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(intent);
    }

    /**
     * Carries only play_index on searchAction, with no action extra.
     */
    public void selectItem(int index){
        MyLog.i(logTag, "select, package:"+videoPackage+", index:"+index);
        Intent intent = new Intent();
        intent.setPackage(targetPackage);
        intent.setAction(searchAction);
        Bundle bundle = new Bundle();
        bundle.putInt("play_index", index);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(intent);
    }

    @Override
    public boolean isLaunchPending() {
        // Always reports that no launch is pending.
        return false;
    }

    @Override
    public long getLaunchDelay() {
        // Returns a constant 1000.
        return 1000;
    }


    @Override
    public void prepare() {
        MyLog.d(logTag, "openVideo");
        launchApp(videoPackage, true);
    }

    @Override
    public void openVideoApp(boolean newInstance) {
        MyLog.d(logTag, "openVideo");
        launchApp(videoPackage, newInstance);
    }

    @Override
    public boolean search(String sourceApp, String voiceText) {
        return handleVoiceCommand(context, sourceApp, voiceText);
    }

    @Override
    public void setLaunchActivity(String voiceText) {
    }

    long position = 0;
    @Override
    public void setLaunchDelay(long pos) {
        position = pos;
    }

    @Override
    public void setLaunchPending(boolean active) {
    }

    @Override
    public void setPackageName(String name) {
        // There is no empty check, so an empty name makes later launchApp calls return without
        // launching anything.
        videoPackage=name;
    }

    /**下一页
     * */
    public void playNextPage(){
        sendControlAction("next_page");
    }

    /**
     * 暂停播放
     * */
    public void pausePlayback(){
        sendControlAction("pause");
    }

    /**
     * 开始播放
     * */
    public void startPlayback(){
        sendControlAction("start");
    }

    /**
     * 选择上一集
     * */
    public void selectPreviousEpisode(){
        selectEpisode(-2);
    }
    /**
     * 选择下一集
     * */
    public void selectNextEpisode(){
        selectEpisode(-1);
    }

    /**上一页
     * */
    public void playPreviousPage(){
        sendControlAction("prev_page");
    }
    /** 关闭页面
     * */
    public void closePage(){
        sendControlAction("close_page");
    }
    /**
     * 重播
     */
    public void resumePlayback() {
        sendControlAction("start");
    }

    /**
     * 按偏移量调整播放
     * @param offset 1:快进，2：快退
     * @param time 单位秒
     */
    public void seekByOffset(int offset,int time){
        // Offset 2 becomes fast_backward and any other value fast_forward. Seconds are converted
        // to milliseconds, so 30 seconds goes out as time_ms 30000.
        MyLog.i(logTag, "seek offset, package:"+videoPackage+", type:"+offset+", offset:"+time);
        Intent intent = new Intent();
        intent.setPackage(targetPackage);
        intent.setAction(controlAction);
        Bundle bundle = new Bundle();
        if(offset == 2){
            bundle.putString("action", "fast_backward");
        }else {
            bundle.putString("action", "fast_forward");
        }
        bundle.putInt("time_ms", time*1000);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(intent);
    }

    /**
     * 处理视频seek 指令
     * */
    public boolean handleSeekCommand(String text){
        // Example: a text asking to go back two minutes contains 退, so offset is 2; if
        // parseTimeSeconds yields 120 and no 到 appears, seekByOffset(2, 120) broadcasts
        // fast_backward with 120000 ms. With 到 present, the same time becomes an absolute seekTo.
        int offset = 1;
        if(text.contains("退")||text.contains("backward")){
            offset = 2;
        }
        int time = (int)AppInstallChecker.parseTimeSeconds(text);
        if(time>0){
            if(text.contains("到")||text.contains("ward to")){
                seekTo(time);
            }else {
                seekByOffset(offset,time);
            }
            return true;
        }
        return false;
    }

    /**
     * 跳转到指定时间播放
     *
     * @param time 单位秒
     */
    public void seekTo(int time) {
        // Absolute position: a seekTo action carrying the second count times 1000.
        MyLog.i(logTag, "seekto, package:"+videoPackage+", offset:"+time);
        Intent intent = new Intent();
        intent.setPackage(targetPackage);
        intent.setAction(controlAction);
        Bundle bundle = new Bundle();
        bundle.putString("action", "seekTo");
        bundle.putInt("time_ms", time * 1000);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(intent);
    }
}
