/*
 * Drives an external video-on-demand app by voice. Spoken phrases become playback commands, sent
 * as numeric codes through JupiterController's vodPlayerCtl and vodSelectCtl, or else become a
 * search through openVod. Both search and openActor lead to handleVoiceInput, which tries these in
 * order: an app-name match, an open-app command, exact playback phrases, then seek, episode and
 * grid-position phrases, and finally a search with request prefixes stripped. packageName and
 * appName are shared state. setPackageName sets both, and appName decides whether a phrase just
 * launches the app, so it should run before voice input if the package differs from the default.
 */
package com.android.video;

import com.sellator.aispeech.analyze.live.utils.AppInstallChecker;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.SystemUtils;
import com.sellator.aispeech.utils.WordsUtils;
import com.sellator.third.JupiterController;

public class MercuryVideoPlayer extends VideoController {
    private Context context;
    private String logTag = "MercuryVideo";

    /**
     * The default package and appName form a matching pair, so the app-name check in
     * handleVoiceInput works even if setPackageName is never called.
     */
    private String packageName = "com.yby.v10.mercury.tv";
    private String appName = "金星影视";
    /**
     * Written only by setReset.
     */
    boolean isPlaying = true;
    /**
     * Written only by setTimeout.
     */
    long delay = 1000;

    public MercuryVideoPlayer(Context context) {
        this.context = context;
    }

    @Override
    public void setTimeout(long delay) {
        this.delay = delay;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public void setPackageName(String name) {
        // An empty or null name is ignored, so the previous package and app name stay in force.
        if (!TextUtils.isEmpty(name)) {
            packageName = name;
            // The system label is used only for an installed package. If the package is not
            // installed, appName keeps its previous value, which is never empty at first, so the
            // fixed table below is consulted only after a label lookup has returned an empty name.
            if (AppInstallChecker.isInstalled(context, name)) {
                appName = BaseUtils.getApplicationNameByPackageName(context, packageName);
            }
            // A fixed table maps known package names to display names. Several packages share one
            // name, and an unknown package leaves appName empty, which turns off the app-name
            // shortcut in handleVoiceInput.
            if (TextUtils.isEmpty(appName)) {
                if (packageName.equals("com.yby.v10.mercury.tv")) {
                    appName = "金星影视";
                } else if (packageName.equals("com.yby.v10.chaoneng")) {
                    appName = "恒星影视";
                } else if (packageName.equals("com.yby.v10.shark")) {
                    appName = "鲨鱼影视";
                } else if (packageName.equals("com.yby.vod.v6.chaoneng")) {
                    appName = "木星点播";
                } else if (packageName.equals("com.yby.vod.v6.venus")) {
                    appName = "木星点播";
                } else if (packageName.equals("com.yby.vod.v6.star")) {
                    appName = "恒星点播";
                } else if (packageName.equals("com.yby.vod.v6.shark")) {
                    appName = "木星点播";
                } else if (packageName.equals("com.android.v5.vod.jupiter")) {
                    appName = "木星点播";
                } else if (packageName.equals("com.android.v5.vod.chaoneng")) {
                    appName = "木星点播";
                }
            }

        }
    }

    @Override
    public boolean needsReset() {
        return true;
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

    public void pausePlayback() {
        JupiterController.getInstance(context).vodPlayerCtl(11,
                0);
    }

    public void startPlayback() {
        JupiterController.getInstance(context).vodPlayerCtl(
                12, 0);
    }

    public void selectNextEpisode() {
        JupiterController.getInstance(context).vodPlayerCtl(5,
                1);
    }

    public void selectPreviousEpisode() {
        JupiterController.getInstance(context).vodPlayerCtl(4, 1);
    }

    public void exitVod() {
        JupiterController.getInstance(context).vodPlayerCtl(13, 0);
    }

    @Override
    public long getWaitTime() {
        return 1000;
    }

    @Override
    public void setCategory(String keyword) {

    }

    public boolean handleSeek(String content) {
        // Type 2 is chosen when the phrase contains 退 or "backward", otherwise type 1. All of 快退,
        // 倒退 and 后退 contain 退.
        int type = 1;
        if (content.contains("退") || content.contains("backward")) {
            type = 2;
        }
        // The parsed value is truncated to int. Zero or a negative result sends nothing and
        // returns false.
        int offset = (int) AppInstallChecker.parseTimeSeconds(content);
        if (offset > 0) {
            // A phrase with 到 or "ward to" seeks to an absolute position. For example, if "快进到30秒"
            // parses to 30, it calls seekTo(30), while "快进30秒" calls controlVodPlayer(1, 30).
            if (content.contains("到") || content.contains("ward to")) {
                seekTo(offset);
            } else {
                controlVodPlayer(type, offset);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean openActor(String content) {
        return handleVoiceInput(context, content);
    }

    @Override
    public void setReset(boolean playing) {
        isPlaying = playing;
    }

    @Override
    public boolean search(String packageName, String voiceText) {
        return handleVoiceInput(context, voiceText);
    }

    public void controlVodPlayer(int cmd, int value) {
        JupiterController.getInstance(context).vodPlayerCtl(cmd, value);
    }

    @Override
    public void openVideoApp(boolean isForceLaunch) {
        MyLog.d(logTag, "openVideo");
        launchApp(packageName, isForceLaunch);
    }

    public void selectEpisode(int index) {
        JupiterController.getInstance(context).vodPlayerCtl(6, index);
    }

    private void launchApp(String packageName, boolean isForceLaunch) {
        try {
            // getLaunchIntentForPackage returns null for a package with no launchable activity.
            // The addFlags call then throws, so the catch block also covers an app that is not
            // installed and speaks the apology text instead of launching.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            String text = "抱歉,未找到视频软件.";
            SystemUtils.sendAudioTextToSynthesizerService(context, text);
            MyLog.d(logTag, "open video app fail, no video app installed!");
        }
    }

    private boolean handleVoiceInput(Context context, String content) {
        // The context parameter is only null-checked here. All later calls use the field
        // this.context.
        if (TextUtils.isEmpty(content) || context == null) {
            return false;
        }

        // This check comes first, so any phrase that contains the app's name just opens the app,
        // even if it also contains a playback word.
        if (!TextUtils.isEmpty(appName) && content.contains(appName)) {
            open();
            return true;
        }

        if (AppInstallChecker.isOpenAppCommand(this.context, content)) {
            open();
            return true;
        } else {
            // Play, pause, exit and replay need an exact match of the whole phrase. Episode
            // stepping and seeking match a substring anywhere in the phrase.
            if (content.equals("播放") || content.equals("开始播放") || content.equals("继续播放")) {
                startPlayback();
                return true;
            } else if (content.equals("暂停") || content.equals("暂停播放")) {
                pausePlayback();
                return true;
            } else if (content.contains("下一集") || content.contains("next episode")) {
                selectNextEpisode();
                return true;
            } else if (content.contains("上一集") || content.contains("previous episode")) {
                selectPreviousEpisode();
                return true;
            } else if (content.equals("退出") || content.equals("退出播放")) {
                exitVod();
                return true;
            } else if (content.equals("重播") || content.equals("重新播放")) {
                return true;
            } else if ((content.contains("快进") || content.contains("快退") || content.contains("倒退")
                    || content.contains("后退") || content.contains("前进") || content.contains("向前")
                    || content.contains("fast forward") || content.contains("fast backward"))
                    && (content.contains("分") || content.contains("秒") || content.contains("小时")
                    || content.contains("minute") || content.contains("second"))) {
                // When a seek phrase has no parsable time, the method returns false and does not
                // fall through to a search.
                if (handleSeek(content)) {
                    return true;
                } else {
                    return false;
                }
            } else if (content.contains("第") && content.contains("集")) {
                // If no number can be extracted, the else-if chain ends without returning, so the
                // phrase falls through to the search below.
                String number = BaseUtils.getChineseNumberString(content);
                if (!TextUtils.isEmpty(number)) {
                    int value = BaseUtils.chineseToNumber(number);
                    selectEpisode(value);
                    return true;
                }
            } else if (content.contains("第") && content.contains("个")) {
                int row = 0;
                // "第X行第Y个": row number precedes the row marker
                if (content.contains("行")) {
                    String sub = WordsUtils.deleteSpecialWordAndAfter(content, "行");
                    String number = BaseUtils.getChineseNumberString(sub);
                    if (!TextUtils.isEmpty(number)) {
                        row = BaseUtils.chineseToNumber(number);
                    }
                    // Only the text after 行 is kept for the column, so "第二行第三个" gives row 2 from
                    // the first part and column 3 from "第三个". Without 行 the row stays 0.
                    sub = WordsUtils.deleteSpecialWordAndBefore(content, "行");
                    content = sub;
                }
                String number = BaseUtils.getChineseNumberString(content);
                if (!TextUtils.isEmpty(number)) {
                    int value = BaseUtils.chineseToNumber(number);
                    selectVodIndex(row, value);
                    return true;
                }
            } else if (content.contains("最后一个")) {
                int row = 0;
                int col = 0;
                selectVodIndex(row, col);
                return true;
            }

            // Request prefixes are removed so that only the title reaches openVod as the search
            // text.
            content = WordsUtils.deleteSpecialWord(content, "我要观看");
            content = WordsUtils.deleteSpecialWord(content, "我想观看");
            content = WordsUtils.deleteSpecialWord(content, "我要看");
            content = WordsUtils.deleteSpecialWord(content, "我想看");
            content = WordsUtils.deleteSpecialWord(content, "我要学");
            content = WordsUtils.deleteSpecialWord(content, "我想学");
            content = WordsUtils.deleteSpecialWord(content, "我想学");

            try {
                // openVod is given the current packageName together with a fixed activity class
                // name. If that activity is missing, the exception is swallowed and the method
                // returns false.
                boolean ret = JupiterController.getInstance(this.context).openVod(packageName,
                        "com.moon.android.activity.IndexActivity", content);
                return ret;
            } catch (ActivityNotFoundException e) {
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean isReady() {
        if (AppInstallChecker.isInstalled(context, packageName)) {
            return true;
        }
        return false;
    }

    public void seekTo(int offset) {
        JupiterController.getInstance(context).vodPlayerCtl(3,
                offset);
    }

    private void selectVodIndex(int row, int col) {
        JupiterController.getInstance(context).vodSelectCtl(row, col);
    }
}
