/*
 * Turns recognized speech into actions on one external video-on-demand app. search passes the text
 * to handleVoiceCommand, which either launches the app through its launch intent or maps the
 * phrase to a JupiterController call. Playback, episode and seek commands become
 * vodPlayerCtl(code, value) calls, and grid picks become vodSelectCtl(row, col). Any other text is
 * trimmed of request prefixes and handed to openVod as a search. setPackageName switches the
 * target package and refreshes appName, which handleVoiceCommand tests before anything else, while
 * the launch-delay and pending values are stored here for callers to read back.
 */
package com.sellator.aispeech.analyze.video;

import com.sellator.aispeech.analyze.live.utils.AppInstallChecker;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.SystemUtils;
import com.sellator.aispeech.utils.WordsUtils;
import com.sellator.third.JupiterController;

/**
 * 金星影视
 */
public class MercuryVideoController extends VideoController {

    private String logTag = "MercuryVideo";
    /**
     * Package used by launchApp and openVod; setPackageName replaces it when given a non-empty
     * name.
     */
    private String videoPackage = "com.yby.v10.mercury.tv";

    private Context context;

    /**
     * Text containing this name opens the app. setPackageName refreshes it.
     */
    String appName = "金星影视";

    public MercuryVideoController(Context context) {
        this.context = context;
    }

    @Override
    public String getPackageName() {
        return videoPackage;
    }

    /**
     * If the package has no launch intent, getLaunchIntentForPackage returns null and addFlags
     * throws, so the catch path speaks an apology through the synthesizer and logs the failure.
     * NEW_TASK is required because the context may not be an activity.
     */
    private void launchApp(String packageName, boolean bNewInstance) {
        try {
            PackageManager mPackageManager = context.getPackageManager();
            Intent intent = mPackageManager.getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            SystemUtils.sendAudioTextToSynthesizerService(context, "抱歉,未找到视频软件.");
            MyLog.d(logTag, "open video app fail, no video app installed!");
        }
    }

    private void selectVodEpisode(int episode, int episode_index ){
        JupiterController.getInstance(context).vodSelectCtl( episode, episode_index);
    }

    /**
     * Checks run in order and the first match wins: app name, open-app phrase, exact play, pause,
     * exit and replay phrases, next or previous episode, seek, then episode number and grid
     * position. Text that matches nothing, or whose number can't be parsed, drops through to the
     * openVod search at the end. Returns false only for empty text, a null context, a seek with no
     * positive time, or a failed or throwing openVod.
     */
    private boolean handleVoiceCommand(Context context, String q) {

        if (!TextUtils.isEmpty(q) && context != null) {
            // Because this test runs first, any sentence containing the app name only launches the
            // app, even if it also holds a command; an empty appName skips the test.
            if (!TextUtils.isEmpty(appName) && q.contains(appName)) {
                prepare();
                return true;
            } else if(AppInstallChecker.isOpenAppCommand(this.context, q)) {
                prepare();
                return true;
            } else if (q.equals("播放") || q.equals("开始播放") || q.equals("继续播放")) {
                startPlayback();
                return true;
            } else if (q.equals("暂停") || q.equals("暂停播放")) {
                pausePlayback();
                return true;
            } else if (q.contains("下一集") || q.contains("next episode")) {
                selectNextEpisode();
                return true;
            } else if (q.contains("上一集") || q.contains("previous episode")) {
                selectPreviousEpisode();
                return true;
            } else if (q.equals("退出") || q.equals("退出播放")) {
                stopPlayback();
                return true;
            } else if (q.equals("重播") || q.equals("重新播放")) {
                return true;
            } else if ((q.contains("快进") || q.contains("快退") || q.contains("倒退")
                    || q.contains("后退") || q.contains("前进") || q.contains("向前")
                        || q.contains("fast forward") || q.contains("fast backward"))
                    && (q.contains("分") || q.contains("秒") || q.contains("小时")
                    || q.contains("minute") || q.contains("second") )) {
                // Reached only when the text has both a direction word and a time unit, so a bare
                // fast-forward phrase is not a seek; a false from handleSeekCommand is returned as
                // is and skips the search fallback.
                return handleSeekCommand(q);
            } else if(q.contains("第")&&q.contains("集")){
                String chineseNumber = BaseUtils.getChineseNumberString(q);
                if(!TextUtils.isEmpty(chineseNumber)) {
                    int episode = BaseUtils.chineseToNumber(chineseNumber);
                    setPlayerParam(episode);
                    return true;
                }
            } else if(q.contains("第")&&q.contains("个")) {
                // Row stays 0 when no 行 is spoken or its number can't be parsed; the row number is
                // read from the text with 行 and what follows it removed.
                int row = 0;
                String chineseNumber;
                if (q.contains("行")){
                    chineseNumber = BaseUtils.getChineseNumberString( WordsUtils.deleteSpecialWordAndAfter(q,"行") );
                    if(!TextUtils.isEmpty(chineseNumber)) {
                        row = BaseUtils.chineseToNumber(chineseNumber);
                    }
                    // The column is then read from what remains once 行 and everything before it
                    // are cut away.
                    q = WordsUtils.deleteSpecialWordAndBefore(q,"行");
                }
                chineseNumber = BaseUtils.getChineseNumberString(q);
                if(!TextUtils.isEmpty(chineseNumber)) {
                    int col = BaseUtils.chineseToNumber(chineseNumber);
                    selectVodEpisode( row, col );
                    return true;
                }
            } else if(q.contains("最后一个")) {
                selectVodEpisode( 0, 0 );
                return true;
            }

            // Request prefixes are stripped so that only the title reaches openVod.
            q = WordsUtils.deleteSpecialWord(q,"我要观看");
            q = WordsUtils.deleteSpecialWord(q,"我想观看");

            q = WordsUtils.deleteSpecialWord(q,"我要看");
            q = WordsUtils.deleteSpecialWord(q,"我想看");

            q = WordsUtils.deleteSpecialWord(q,"我要学");
            q = WordsUtils.deleteSpecialWord(q,"我想学");
            q = WordsUtils.deleteSpecialWord(q,"我想学");
            try {
                // Opens a fixed activity inside videoPackage. A missing activity returns false
                // quietly; other errors are printed and also return false.
                return JupiterController.getInstance(this.context).openVod(videoPackage,
                        "com.moon.android.activity.IndexActivity", q);
            } catch (ActivityNotFoundException e) {
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public long getLaunchDelay() {
        // Returns whatever setLaunchDelay stored, 1000 by default.
        return position;
    }

    @Override
    public boolean isLaunchPending() {
        return active;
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
        return handleVoiceCommand(context, voiceText);
    }

    @Override
    public void setLaunchActivity(String voiceText) {
    }

    long position = 1000;
    @Override
    public void setLaunchDelay(long pos) {
        position = pos;
    }

    /**
     * True until setLaunchPending changes it; isLaunchPending reads it back.
     */
    boolean active = true;
    @Override
    public void setLaunchPending(boolean active) {
        this.active = active;
    }

    /**
     * Empty names are ignored. For an installed package, appName takes the system label. If that
     * label is empty, a fixed table supplies a name for known packages, and any other package
     * leaves appName empty, which turns off the name check in handleVoiceCommand. When the package
     * isn't installed, appName keeps its previous value.
     */
    @Override
    public void setPackageName(String name) {
        if (!TextUtils.isEmpty(name)) {
            videoPackage = name;
            if (AppInstallChecker.isAppInstalled(
                    context,
                    videoPackage)) {
                appName = BaseUtils.getApplicationNameByPackageName(
                            context,
                            videoPackage);
            }
            if (TextUtils.isEmpty(appName)) {
                if (videoPackage.equals("com.yby.v10.mercury.tv")) {
                    appName = "金星影视";
                } else if (videoPackage.equals("com.yby.v10.chaoneng")) {
                    appName = "恒星影视";
                } else if (videoPackage.equals("com.yby.v10.shark")) {
                    appName = "鲨鱼影视";
                } else if (videoPackage.equals("com.yby.vod.v6.chaoneng")) {
                    appName = "木星点播";
                } else if (videoPackage.equals("com.yby.vod.v6.venus")) {
                    appName = "木星点播";
                } else if (videoPackage.equals("com.yby.vod.v6.star")) {
                    appName = "恒星点播";
                } else if (videoPackage.equals("com.yby.vod.v6.shark")) {
                    appName = "木星点播";
                } else if (videoPackage.equals("com.android.v5.vod.jupiter")) {
                    appName = "木星点播";
                } else if (videoPackage.equals("com.android.v5.vod.chaoneng")) {
                    appName = "木星点播";
                }
            }
        }
    }

    /**
     * 暂停播放
     */
    public void pausePlayback() {
        // Each player action is a vodPlayerCtl call made of a numeric code and a value, with 0
        // where the action takes no value.
        JupiterController.getInstance(context).vodPlayerCtl(11, 0);
    }

    /**
     * 开始播放
     */
    public void startPlayback() {
        JupiterController.getInstance(context).vodPlayerCtl(12, 0);
    }

    /**
     * 选择下一集
     */
    public void selectNextEpisode() {
        JupiterController.getInstance(context).vodPlayerCtl(5, 1);
    }

    /**
     * 选择上一集
     */
    public void selectPreviousEpisode(){
        JupiterController.getInstance(context).vodPlayerCtl(4, 1);
    }

    /**
     * 停止播放
     */
    public void stopPlayback(){
        JupiterController.getInstance(context).vodPlayerCtl(13,0);
    }

    /**
     * Passes a relative seek straight through: the offset 1 or 2 from handleSeekCommand becomes
     * the code and the seconds become the value.
     */
    public void sendPlayerControl(int offset , int time){
        JupiterController.getInstance(context).vodPlayerCtl(offset,time);
    }

    /**
     * 处理视频seek 指令
     * */
    public boolean handleSeekCommand(String text){
        // A text containing 退 or backward picks code 2, otherwise 1. Example: a request to go back
        // 30 seconds, if parseTimeSeconds yields 30 and no 到 appears, sends vodPlayerCtl(2, 30);
        // with 到 it becomes seekTo(30). A time that isn't positive returns false.
        int offset = 1;
        if(text.contains("退")|| text.contains("backward")){
            offset = 2;
        }
        int time = (int)AppInstallChecker.parseTimeSeconds(text);
        if(time>0){
            if(text.contains("到")|| text.contains("ward to")){
                seekTo(time);
            }else {
                sendPlayerControl(offset,time);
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
        // Absolute position in seconds, sent as code 3.
        JupiterController.getInstance(context).vodPlayerCtl(3,time);
    }

    public void setPlayerParam(int episode){
        JupiterController.getInstance(context).vodPlayerCtl(6,episode);
    }
}
