/*
 * Handles spoken commands for a family of live-TV apps driven through JupiterController.
 * handleVoiceCommand checks, in order, for an install request, an app launch, and a next or
 * previous channel step sent as a key event. It then tries a channel name resolved against a
 * channel list fetched from the controller, and finally a spoken number tuned as "#N". selectApp
 * sets the controlled package and the display name that install and launch phrases are matched
 * against. The fetched list sits in a static field shared by all instances; it is filled on the
 * first lookup and cleared by each constructor.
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
import com.sellator.third.JupiterController;

import org.json.JSONArray;
import org.json.JSONObject;

public class MercuryLiveSource extends LiveChannel {
    private String tag = "MercuryLive";
    private String packageName = "com.yby.v10.mercury.tv";
    /**
     * Display name used to detect install and launch phrases and to ask the controller for an
     * install. It follows packageName only through selectApp, never through setPackageName.
     */
    private String appName = "金星影视";
    private Context context;
    /**
     * Static, so one fetched list serves every instance; it is fetched again only while empty.
     */
    private static String channelListCache;

    public MercuryLiveSource(Context context) {
        this.context = context;
        // Clearing the cache here makes the next lookup fetch a fresh list, and this also holds
        // for any other instance.
        channelListCache = null;
    }

    /**
     * Fetches the list first when the cache is null or empty, then matches against it; any
     * exception gives null. An empty fetch result leaves the cache empty, so the next call fetches
     * again.
     */
    private String findChannelId(String id) {
        try {
            if (TextUtils.isEmpty(channelListCache)) {
                channelListCache = JupiterController.getInstance(context).getLiveChannelList();
                MyLog.d(tag, "update livelist:" + channelListCache);
            }

            String channelId = matchChannelId(channelListCache, id);
            if (channelId == null) {
                MyLog.d(tag, "got null," + id);
            }
            return channelId;
        } catch (Exception e) {
            //do nothing
        }
        return null;
    }

    /**
     * Expects a JSON array of objects with "name" and "id". A name may hold several aliases
     * separated by "/". Among all aliases that contain the spoken name, the shortest wins: for
     * "CCTV1", the alias "CCTV1" (length 5) beats "CCTV13" (length 6) whichever comes first.
     */
    private String matchChannelId(String channelsJson, String channelName) {
        if (TextUtils.isEmpty(channelsJson) || TextUtils.isEmpty(channelName)) return null;
        boolean isArabicName = false;
        String chineseNum = BaseUtils.getChineseNumberString(channelName);
        if (!TextUtils.isEmpty(chineseNum)) {
            // A name made only of number characters returns null, so handleVoiceCommand can treat
            // it as a channel number.
            if (chineseNum.length() == channelName.length()) {
                return null;
            }
            channelName = BaseUtils.formatToArabicNumber(channelName);
            isArabicName = true;
        }
        String streamId = null;
        try {
            JSONArray channelList = new JSONArray(channelsJson);
            String nameFind = channelName.toUpperCase();
            // Only spaces are removed from the spoken name, while list names below also lose "-"
            // and "_".
            nameFind = WordsUtils.deleteSpecialWord(nameFind, " ");
            int prevMatchLen = 0;
            for (int i = 0; i < channelList.length(); i++) {
                try {
                    JSONObject channelInfo = channelList.getJSONObject(i);
                    String name = channelInfo.getString("name").toUpperCase();
                    name = WordsUtils.deleteSpecialWord(name, "-");
                    name = WordsUtils.deleteSpecialWord(name, "_");
                    name = WordsUtils.deleteSpecialWord(name, " ");
                    if (TextUtils.isEmpty(name)) {
                        continue;
                    }
                    // The whole-name filter is skipped for converted names. List names are
                    // converted one alias at a time below, and the spoken digits may only appear
                    // after that conversion.
                    if (!isArabicName && !name.contains(nameFind)) {
                        continue;
                    }
                    String[] nameArray = name.split("/");
                    for (String n : nameArray){
                        if (TextUtils.isEmpty(n)) {
                            continue;
                        }
                        if(isArabicName)
                            n = BaseUtils.formatToArabicNumber(n);
                        if (n.contains(nameFind)) {
                            // A prevMatchLen of 0 means no match yet. A later alias replaces the
                            // current pick only when it is strictly shorter, so an alias of equal
                            // length keeps the earlier entry.
                            if (prevMatchLen == 0 || prevMatchLen > n.length()) {
                                streamId = channelInfo.getString("id");
                                prevMatchLen = n.length();
                            }
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } catch (Exception e) {
            //do nothing
        }

        // Returns the id only when BaseUtils.checkNumString accepts it; otherwise it returns null,
        // even when a name matched.
        if (BaseUtils.checkNumString(streamId)) {
            return streamId;
        }
        return null;
    }

    @Override
    public void selectApp(String pkg) {
        // An empty pkg changes nothing. A package missing from the table below still changes
        // packageName but keeps the previous appName.
        if (!TextUtils.isEmpty(pkg)) {
            this.packageName = pkg;
            if (this.packageName.equals("com.yby.v10.mercury.tv"))
                this.appName = "金星影视";
            else if (this.packageName.equals("com.yby.v10.chaoneng"))
                this.appName = "恒星影视";
            else if (this.packageName.equals("com.yby.v10.shark"))
                this.appName = "鲨鱼影视";
            else if (this.packageName.equals("com.yby.live.v6.chaoneng"))
                this.appName = "超能直播";
            else if (this.packageName.equals("com.yby.live.v6.venus"))
                this.appName = "金星直播";
            else if (this.packageName.equals("com.yby.live.v6.star"))
                this.appName = "恒星直播";
            else if (this.packageName.equals("com.yby.live.v6.shark"))
                this.appName = "鲨鱼直播";
            else if (this.packageName.equals("com.android.v5.live.jupiter"))
                this.appName = "木星直播";
            else if (this.packageName.equals("com.android.v5.live.chaoneng"))
                this.appName = "超能直播";
        }
    }

    @Override
    public void setLiveDataInfo(LiveDataInfo liveDataInfo) {}

    @Override
    public void setPackageName(String pkg) {
        packageName = pkg;
    }

    @Override
    public long getLaunchDelay() {
        return 0L;
    }


    @Override
    public void updateData(boolean force) {}

    @Override
    public boolean needsLaunch() {
        return false;
    }

    /**
     * Strips request phrases and station words, then looks up what remains. 台 is removed unless
     * the text contains one of the listed place names. Example: 中央五套 loses 套 and becomes CCTV
     * followed by the digits that chineseToNumber returns for 五.
     */
    private String resolveChannelId(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        text = WordsUtils.deleteSpecialWord(text, "我想看");
        text = WordsUtils.deleteSpecialWord(text, "我要看");
        text = WordsUtils.deleteSpecialWord(text, "频道");//频道
        text = WordsUtils.deleteSpecialWord(text, "跳转到");//跳转到
        text = WordsUtils.deleteSpecialWord(text, "打开");//打开
        text = WordsUtils.deleteSpecialWord(text, "切换到");//切换到
        text = WordsUtils.deleteSpecialWord(text, "电视台");//电视台

        //台的特殊处理，如烟台等
        if(text.contains("烟台") || text.contains("台州") ||
                text.contains("台山") ||text.contains("台北") ||
                text.contains("港台") ||text.contains("东台")){
            // Inside the place-name branch, 台 is removed only when the text also mentions 广东.
            if(text.contains("广东")){//广东台
                text = WordsUtils.deleteSpecialWord(text, "台");
            }
        }else{
            text = WordsUtils.deleteSpecialWord(text, "台");
        }

        text = WordsUtils.replaceSpecialWord(text, "央视", "中央"); //央视换为中央
        text = WordsUtils.deleteSpecialWord(text, "套");//套

        if (text.contains("中央")) {
            String chineseNum = BaseUtils.getChineseNumberString(text);
            if (!TextUtils.isEmpty(chineseNum)) {
                text = WordsUtils.replaceSpecialWord(text, "中央", "CCTV");
                int num = BaseUtils.chineseToNumber(chineseNum);
                text = WordsUtils.replaceSpecialWord(text, chineseNum, String.valueOf(num));
            } else {
                // When no number follows 中央, the word itself is dropped, so only the rest of the
                // text is matched.
                text = WordsUtils.deleteSpecialWord(text, "中央");
            }
        }

        String channelId = null;
        try {
            channelId = findChannelId(text);
        } catch (Exception e) {
        }
        // Only ids that checkNumString accepts reach the caller; anything else becomes null.
        if (BaseUtils.checkNumString(channelId))
            return channelId;

        return null;
    }

    private void openChannelByNumber(Context context, String channelNum, String tvType, String id) {
        // Tuning by number uses the id path with "#" before the digits, for example "#5".
        openChannel(context, "#" + channelNum, tvType, id);
    }

    private void openChannel(Context context, String channelId, String tvType, String id) {
        try {
            MyLog.i(tag, "channel id:" + channelId + ",timeshift:" + tvType + ",from:" + id);
            // tvType and id only reach the log. The controller gets the package, a fixed activity
            // class name and the channel string.
            JupiterController.getInstance(this.context).openLive(packageName, "com.evpad.liveplus.activity.MainActivity", channelId);
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.e(tag, MyLog.getStackTraceString(e));
        }
    }

    @Override
    public boolean openByChannelName(String top, String command) {
        MyLog.d(tag, "top:" + top + ", " + command);
        return handleVoiceCommand(command);
    }

    @Override
    public void open() {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(
                    packageName);
            // A missing package gives a null launch intent, so this call throws. The catch below
            // then speaks an apology and logs the failure.
            context.startActivity(intent);
        } catch (Exception e) {
            SystemUtils.sendAudioTextToSynthesizerService(context, "抱歉,未找到直播软件");
            MyLog.d(tag, "open live tv failed, no live app installed.");
        }
    }

    private void installApp() {
        // An app that is already installed gets a spoken notice instead of a second install.
        if (AppInstallChecker.isInstalled(context, packageName)) {
            SystemUtils.sendAudioTextToSynthesizerService(context, "亲，该软件已安装，不需要再次下载安装！");
            return;
        }

        JupiterController.getInstance(context).installAppByName(appName);
    }

    public boolean handleVoiceCommand(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        // Install phrases are checked before launch phrases because an install request that names
        // the app also contains appName, and would otherwise only open the app.
        if (((text.contains(appName) || text.contains("live"))
                && (text.contains("download") || text.contains("install")
                || text.contains("下载") || text.contains("安装")))) {
            installApp();
            return true;
        }

        if (text.contains(appName) || AppInstallChecker.isLiveAppCommand(text)) {
            open();
            return true;
        }

        if (text.contains("下一个") || text.contains("下一台") ||
                text.contains("后一个") || text.contains("后一台") || text.contains("next channel")) {
            // Sends a DPAD_DOWN key press (Android key code 20) through the TV manager service for
            // next channel. The branch below sends DPAD_UP (19) for previous channel.
            BaseUtils.sendActionToTVManagerService(context, "input keyevent 20 \n");
            SystemUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
            return true;
        } else if (text.contains("上一个") || text.contains("上一台") ||
                text.contains("前一个") || text.contains("前一台") || text.contains("previous channel")) {
            BaseUtils.sendActionToTVManagerService(context, "input keyevent 19 \n");
            SystemUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
            return true;
        }

        String channelId = resolveChannelId(text);
        if (!TextUtils.isEmpty(channelId)) {
            // "0" and "AISpeech" only reach the log inside openChannel.
            openChannel(context, channelId, "0", "AISpeech");
            SystemUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
            return true;
        } else {
            String chineseNum = BaseUtils.getChineseNumberString(text);
            if (!TextUtils.isEmpty(chineseNum)) {
                // A number inside a command that isExcludedCommand accepts returns false instead
                // of tuning.
                if (AppInstallChecker.isExcludedCommand(text)) {
                    return false;
                }

                // The spoken number is turned into digits and tuned as "#" plus those digits.
                int num = BaseUtils.chineseToNumber(chineseNum);
                openChannelByNumber(context, String.valueOf(num), "0", "AISpeech");
                SystemUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
                return true;
            }
        }
        return false;
    }
}
