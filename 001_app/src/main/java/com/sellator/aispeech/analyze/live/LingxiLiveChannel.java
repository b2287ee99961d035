/*
 * Turns recognized voice text into live-TV actions: launching the app, stepping channels with key
 * events, or switching to a channel found from a spoken name or number. openByChannelName passes
 * the text to handleVoiceText, which tries its checks in a fixed order. If no check fits,
 * resolveChannelId cleans the phrase, lookupChannelId loads the channel map into a static cache
 * once, and matchChannelKey picks an id. Channel switches go through LingxiController
 * asynchronously, and every channel-changing branch also plays a feedback clip. Constructing an
 * instance clears the shared cache, so the next lookup fetches the list again.
 */
package com.sellator.aispeech.analyze.live;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sellator.aispeech.analyze.live.utils.AppInstallChecker;
import com.sellator.aispeech.analyze.live.utils.LiveDataInfo;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.SystemUtils;
import com.sellator.aispeech.utils.WordsUtils;
import com.sellator.third.LingxiController;

import java.util.Iterator;
import java.util.Map;

public class LingxiLiveChannel extends LiveChannel {
    private Context context;
    private String logTag = "LingxiLive";
    /**
     * Channel id to name map shared by all instances; when it is null or empty, lookupChannelId
     * fetches it from LingxiController.
     */
    private static Map channellCache = null;
    /**
     * Package launched by open and checked for the install question. selectApp replaces it only
     * with a non-empty source, while setPackageName replaces it with any value.
     */
    private String packageName = "com.hisilicon.tvui";

    public LingxiLiveChannel(Context context) {
        this.context = context;
        // Clearing the static cache here makes the first lookup after construction fetch the
        // channel list again.
        channellCache = null;
    }

    /**
     * These return fixed values: no launch delay, and needsLaunch is false. updateData and
     * setLiveDataInfo do nothing for this channel.
     */
    @Override
    public long getLaunchDelay() { return 0; }

    @Override
    public void updateData(boolean isPlaying) {}
    @Override
    public boolean needsLaunch() { return false; }

    @Override
    public boolean openByChannelName(String top, String text) {
        // top is only logged; the outcome depends on text alone.
        MyLog.d(logTag, "top:"+top+", "+text);
        return handleVoiceText(text);
    }

    @Override
    public void open() {
        try {
            // If resolving or starting the launch intent throws, the user hears a spoken apology
            // and the failure is logged.
            Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(i);
        } catch (Exception e) {
            SystemUtils.sendAudioTextToSynthesizerService(context, "sorry, can not find live tv service");
            MyLog.d(logTag, "open live tv failed, no live app installed.");
        }
    }

    @Override
    public void selectApp(String source) {
        // An empty source keeps the current package.
        if (TextUtils.isEmpty(source)){
            return;
        }

        packageName = source;
    }

    @Override
    public void setLiveDataInfo(LiveDataInfo info) {}

    @Override
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Returns true when the text was taken as a command. The first check that fits wins: install
     * or download question, open command, next, previous, channel name, then a bare spoken number.
     * For example, 下一台 sends key code 20 and plays the changing clip.
     */
    public boolean handleVoiceText(String text) {
        boolean ret = false;

        if (TextUtils.isEmpty(text)) {
            return ret;
        }

        // A download or install question about the live app counts as handled even when the app is
        // not installed; in that case nothing is spoken.
        if (text.contains("live") && (text.contains("download") ||
                text.contains("install")||
                text.contains("下载")||
                text.contains("安装"))) {
            showAlreadyInstalled();
            ret = true;
            return ret;
        }

        if (AppInstallChecker.isOpenLiveCommand(text)) {
            open();
            return true;
        }

        if (text.contains("下一个") ||
                text.contains("下一台") ||
                text.contains("后一个") ||
                text.contains("后一台") ||
                text.contains("next channel")) {
            // Next and previous go to the TV manager service as input key event commands, code 20
            // for next and 19 for previous, with no channel number involved.
            BaseUtils.sendActionToTVManagerService(context, "input keyevent 20 \n");
            SystemUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
            ret = true;
        } else if (text.contains("上一个") ||
                text.contains("上一台") ||
                text.contains("前一个") ||
                text.contains("前一台") ||
                text.contains("previous channel")) {
            BaseUtils.sendActionToTVManagerService(context, "input keyevent 19 \n");
            SystemUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
            ret = true;
        } else {
            // Name lookup runs before the number fallback, so a phrase with both a name and a
            // number is matched as a name first.
            String channelId = resolveChannelId(text);
            if (TextUtils.isEmpty(channelId)) {
                String chineseNum = BaseUtils.getChineseNumberString(text);

                if (!TextUtils.isEmpty(chineseNum)) {
                    // Text that holds a number but is judged not to be a channel number is left
                    // unhandled, and false is returned.
                    if (AppInstallChecker.isNotChannelNumber(text)) {
                        return ret;
                     }

                    // The digits from chineseToNumber are passed on directly as the channel value.
                    String channelStr = String.valueOf(BaseUtils.chineseToNumber(chineseNum));
                    changeChannelWithDefaults(context, channelStr, "0", "AISpeech");
                    SystemUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
                    ret = true;
                }
            } else {
                changeChannel(context, channelId, "0", "AISpeech");
                SystemUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Speaks the already-installed message only when packageName is installed; otherwise it stays
     * silent.
     */
    private void showAlreadyInstalled() {
        boolean installed = AppInstallChecker.isAppInstalled(context, packageName);

        if (installed) {
            SystemUtils.sendAudioTextToSynthesizerService(context ,"亲，该软件已安装，不需要再次下载安装！");
        }
    }

    /**
     * Rewrites a spoken phrase into a channel-name query and returns the matched id only if it
     * passes checkNumString, else null. Filler phrases are deleted, English lead-ins are cut
     * together with whatever comes before them, and 台 is dropped unless it belongs to a listed
     * place name. 央视 or 中央 followed by a number is rewritten as CCTV plus digits.
     */
    private String resolveChannelId(String rawName) {
        if (TextUtils.isEmpty(rawName)) {
            return null;
        }

        rawName = WordsUtils.deleteSpecialWord(rawName, "我想看");
        rawName = WordsUtils.deleteSpecialWord(rawName, "我要看");
        rawName = WordsUtils.deleteSpecialWord(rawName, "频道");
        rawName = WordsUtils.deleteSpecialWord(rawName, "跳转到");
        rawName = WordsUtils.deleteSpecialWord(rawName, "打开");
        rawName = WordsUtils.deleteSpecialWord(rawName, "切换到");
        rawName = WordsUtils.deleteSpecialWord(rawName, "电视台");


        rawName = WordsUtils.deleteSpecialWordAndBefore(rawName, "switch to ");
        rawName = WordsUtils.deleteSpecialWordAndBefore(rawName, "turn to ");
        rawName = WordsUtils.deleteSpecialWordAndBefore(rawName, "want to watch ");

        // keep "台" when it is part of a place name, unless 广东 is also mentioned
        if (!rawName.contains("烟台") && !rawName.contains("台州") && !rawName.contains("台山") && !rawName.contains("台北")
                && !rawName.contains("港台") && !rawName.contains("东台")) {
            rawName = WordsUtils.deleteSpecialWord(rawName, "台");
        } else if (rawName.contains("广东")) {
            rawName = WordsUtils.deleteSpecialWord(rawName, "台");
        }

        rawName = WordsUtils.replaceSpecialWord(rawName, "央视", "中央");
        rawName = WordsUtils.deleteSpecialWord(rawName, "套");

        // With a spoken number, 中央 becomes CCTV and the number becomes digits. Without one, 中央 is
        // deleted so the rest of the phrase is matched on its own.
        if (rawName.contains("中央")) {
            String chinesenum = BaseUtils.getChineseNumberString(rawName);
            if (!TextUtils.isEmpty(chinesenum)) {
                rawName = WordsUtils.replaceSpecialWord(rawName, "中央", "CCTV");
                rawName = WordsUtils.replaceSpecialWord(rawName, chinesenum, String.valueOf(BaseUtils.chineseToNumber(chinesenum)));
            } else {
                rawName = WordsUtils.deleteSpecialWord(rawName, "中央");
            }
        }

        String channelId = null;
        try {
            // Any failure in the lookup leaves channelId null, which the check below turns into a
            // null result.
            channelId = lookupChannelId(rawName);
        } catch (Exception e) {
        }

        if (BaseUtils.checkNumString(channelId)) {
            return channelId;
        }

        return null;
    }

    /**
     * Fetches the channel map only while the cache is null or empty, so later calls reuse it. Any
     * exception, including one from the controller, gives null.
     */
    private String lookupChannelId(String rawName) {
        try {
            if ((channellCache != null) && !channellCache.isEmpty()) {
            } else {
                channellCache = LingxiController.getInstance(context).getChannelList();
                MyLog.d(logTag, "update livelist:" + channellCache);
            }

            String key = matchChannelKey(channellCache, rawName);
            if (key == null) {
                MyLog.d(logTag, "got null," + rawName);
            }

            return key;
        } catch (Exception e) {
        }

        return null;
    }
    /**
     * Returns the id whose cleaned name contains the query, preferring the shortest such name.
     * Both sides are uppercased and lose spaces; names also lose - and _. Example: the query CCTV1
     * against CCTV1 (5 chars) and CCTV13 (6 chars) picks CCTV1. On equal lengths, the first entry
     * in iteration order is kept.
     */
    private String matchChannelKey(Map channelList,String rawName) {
        String key = null;

        if ((channelList == null) || channelList.isEmpty()){
            return key;
        }

        boolean chinese = false;
        int maxLen = 0;

        if (TextUtils.isEmpty(rawName)){
            return key;
        }

        String chineseStr = BaseUtils.getChineseNumberString(rawName);
        if (TextUtils.isEmpty(chineseStr)) {
            chinese = false;
        } else {
            // A query made only of a spoken number is not a name. Returning null lets
            // handleVoiceText fall through to its number fallback.
            if (chineseStr.length() == rawName.length()) {
                return null;
            }

            chinese = true;
            // When the query holds a spoken number, names are converted to Arabic digits too, so
            // both sides are compared in the same form.
            rawName = BaseUtils.formatToArabicNumber(rawName);
        }

        try {
            rawName = rawName.toUpperCase();
            rawName = WordsUtils.deleteSpecialWord(rawName, " ");

            Iterator it = channelList.keySet().iterator(); //取key组成的集合的迭代器
            //迭代取出
            while(it.hasNext())
            {
                String id = (String) it.next();

                try {
                    // An entry whose value is null or not a String throws here or just below and
                    // is skipped by the inner catch.
                    String name = (String)channelList.get(id);

                    name = name.toUpperCase();

                    name = WordsUtils.deleteSpecialWord(name, "-");
                    name = WordsUtils.deleteSpecialWord(name, "_");
                    name = WordsUtils.deleteSpecialWord(name, " ");

                    if (!TextUtils.isEmpty(name)) {
                        if (chinese) {
                            name = BaseUtils.formatToArabicNumber(name);
                        }

                        // prefer the shortest matching channel name
                        if (name.contains(rawName)) {
                            // A maxLen of zero means nothing has matched yet.
                            if ((maxLen == 0) || (maxLen > name.length())) {
                                maxLen = name.length();
                                key = id;
                            }
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } catch (Exception e) {
            key = null;
        }

        // A winning key that is not numeric is discarded.
        if (!BaseUtils.checkNumString(key)) {
            key = null;
        }

        return key;
    }
    /**
     * Forwards its arguments to changeChannel unchanged.
     */
    private void changeChannelWithDefaults(Context context, String num, String channelType, String caller) {
        changeChannel(context, num, channelType, caller);
    }

    /**
     * channelType and caller are only logged; the switch uses num alone, through the controller
     * obtained with the instance context. Failures are logged and do not reach the caller, so
     * handleVoiceText still reports success and plays its clip.
     */
    private void changeChannel(Context context, String num, String channelType, String caller) {
        try {
            MyLog.i(logTag, "channel id:"+num+",timeshift:"+channelType+",from:"+caller);
            LingxiController.getInstance(this.context).changeChannelAsyn(num);
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.e(logTag, MyLog.getStackTraceString(e));
        }
    }
}
