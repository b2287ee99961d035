/*
 * Maps recognized voice text to actions on an external live-TV app chosen by packageName, with
 * appName as the name users speak. handleVoiceCommand, reached through openByChannelName, tries
 * install, launch, next/previous and then channel lookup, stopping at the first hit. Channel
 * lookup cleans the text in matchChannelId, then searches a JSON channel list fetched from
 * JupiterController and held in a static cache, and tunes through JupiterController.openLive. Next
 * and previous are sent as key-event command strings to a TV manager service, not to the app
 * itself.
 */
package com.android.live;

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

public class MercuryLiveController extends ChannelController {
    private Context context;
    /**
     * selectApp keeps packageName and appName paired; setPackageName changes only the package.
     */
    private String packageName = "com.yby.v10.mercury.tv";
    private String appName = "金星影视";
    private String tag = "MercuryLive";

    /**
     * Static, so one fetched list is shared by all instances, but every constructor call clears
     * it, which forces a fresh fetch on the next lookup.
     */
    private static String channelListCache = null;

    public MercuryLiveController(Context context) {
        this.context = context;
        channelListCache = null;
    }

    private void installApp() {
        // An installed app only triggers a spoken notice; otherwise installation is requested by
        // appName, not by packageName.
        if(AppInstallChecker.isAppInstalled(context, packageName)) {
            SystemUtils.sendAudioTextToSynthesizerService(context, "亲，该软件已安装，不需要再次下载安装！");
        } else {
            JupiterController.getInstance(context).installAppByName(appName);
        }
    }

    @Override
    public void next() {
        // Only logs; channel stepping for this app is done by the key events in
        // handleVoiceCommand.
        MyLog.i(tag, "nextChannel");
    }

    @Override
    public void open() {
        try {
            // Any exception from the lookup or the start lands in the catch, which speaks an
            // apology and logs.
            Intent intent = context.getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
        } catch(Exception e) {
            SystemUtils.sendAudioTextToSynthesizerService(context, "抱歉,未找到直播软件");
            MyLog.d(tag, "open live tv failed, no live app installed.");
        }
    }

    @Override
    public void previous() {
        MyLog.i(tag, "preChannel");
    }

    @Override
    public void setPackageName(String s) { packageName = s; }

    @Override
    public void refreshData(boolean b) {

    }

    @Override
    public boolean needsLaunch() {
        return false;
    }

    @Override
    public long getLaunchDelay() {
        return 0;
    }

    @Override
    public boolean openByChannelName(String pageId, String rawTxt) {
        MyLog.d(tag, "top:" + pageId + ", " + rawTxt);
        return handleVoiceCommand(rawTxt);
    }

    /**
     * Parses livelist as a JSON array of objects with name and id, and returns the id of the entry
     * whose name segment contains the voice text and is shortest. Gives null for empty input, a
     * numeral-only text, a parse error, no match, or an id that BaseUtils.checkNumString rejects.
     */
    private String findChannelIdInJson(String livelist, String voiceRaw) {
        if(TextUtils.isEmpty(livelist) || TextUtils.isEmpty(voiceRaw)) return null;

        boolean isArabicCurrent = false;
        String chineseNumber;
        String channelName = voiceRaw;

        chineseNumber = BaseUtils.getChineseNumberString(voiceRaw); //数字格式的中文十
        if(!TextUtils.isEmpty(chineseNumber)) {
            if(chineseNumber.length() == voiceRaw.length()) {
                return null;//单纯就是数字的话，就没必要匹配了。
            }
            else {
                channelName = BaseUtils.formatToArabicNumber(voiceRaw); //转为阿拉伯数字(保留字符)//中央10套
                isArabicCurrent = true;
            }

        }

        String channelId = null;
        int minMatchLen = 0;
        JSONArray jar = null;

        try {
            jar = new JSONArray(livelist);
            // Spaces are removed from the search text, and names lose dashes, underscores and
            // spaces, so CCTV-5 and CCTV 5 both compare as CCTV5.
            channelName = WordsUtils.deleteSpecialWord(channelName.toUpperCase(), " ");

            for (int i = 0; i < jar.length(); i++) {
                try {
                    JSONObject obj = jar.getJSONObject(i);
                    String tmp = obj.getString("name").toUpperCase();
                    tmp = WordsUtils.deleteSpecialWord(tmp, "-");
                    tmp = WordsUtils.deleteSpecialWord(tmp, "_");
                    tmp = WordsUtils.deleteSpecialWord(tmp, " ");
                    if (TextUtils.isEmpty(tmp)) continue;
                    // The whole-name containment filter applies only without numerals; in the
                    // numeral case each segment is first converted to Arabic digits and tested
                    // below, since the raw name is not yet converted.
                    if (!isArabicCurrent && !tmp.contains(channelName)) continue;


                    //例如输入“中央3”，list中有“中央30”、“中央31”、“中央32”，都满足时取最短的那个
                    for (String str : tmp.split("/")) {
                        if (TextUtils.isEmpty(str)) continue;
                        if(isArabicCurrent) {
                            str = BaseUtils.formatToArabicNumber(str); //转为阿拉伯数字
                        }

                        // minMatchLen 0 means no match yet; a later segment wins only if strictly
                        // shorter, so on equal lengths the earlier entry stays. Example: for
                        // CCTV3, segments CCTV30 (6) then CCTV3 (5) leave the id of the CCTV3
                        // entry.
                        if (str.contains(channelName) && ((minMatchLen == 0) || (minMatchLen > str.length()))) {
                            channelId = obj.getString("id");
                            minMatchLen = str.length();
                        }
                    }
                } catch (Exception e1) {
                    // A malformed entry is skipped after its stack trace is printed, and the loop
                    // goes on with the next one.
                    e1.printStackTrace();
                }
            }
        } catch (Exception e) {
            channelId = null;
        }

        if(!BaseUtils.checkNumString(channelId)) {
            channelId = null;
        }
        return channelId;
    }



    /**
     * Uses the static cache when it holds text; otherwise fetches from JupiterController and
     * stores the result, so an empty or null fetch is repeated on every call.
     */
    private String findChannelId(String voiceRaw) {
        String livelist = null;
        String channelId = null;

        try {

            if(!TextUtils.isEmpty(this.channelListCache)) {
                livelist = this.channelListCache;
            } else {
                livelist = JupiterController.getInstance(this.context).getLiveChannelList();
                this.channelListCache = livelist;
                MyLog.d(tag, "update livelist:"+livelist);
            }

            channelId = findChannelIdInJson(livelist, voiceRaw);

            if(null == channelId) MyLog.d(tag, "got null,"+voiceRaw);
        } catch (Exception e) {
           channelId = null;
        }

        return channelId;
    }

    /**
     * Same cleaning as in JerryLiveController, except that a 中央 phrase without a numeral has 中央
     * removed rather than changed to CCTV, and neither normalizeChannelName nor upper-casing is
     * applied here.
     */
    private String matchChannelId(String voiceRaw) {
        if(TextUtils.isEmpty(voiceRaw)) return null;

        voiceRaw =  WordsUtils.deleteSpecialWord(voiceRaw,"我想看");
        voiceRaw =  WordsUtils.deleteSpecialWord(voiceRaw,"我要看");
        voiceRaw =  WordsUtils.deleteSpecialWord(voiceRaw,"频道");
        voiceRaw =  WordsUtils.deleteSpecialWord(voiceRaw,"跳转到");
        voiceRaw =  WordsUtils.deleteSpecialWord(voiceRaw,"打开");
        voiceRaw =  WordsUtils.deleteSpecialWord(voiceRaw,"切换到");
        voiceRaw =  WordsUtils.deleteSpecialWord(voiceRaw,"电视台");

        if(!(voiceRaw.contains("烟台") || voiceRaw.contains("台州") || voiceRaw.contains("台山") || voiceRaw.contains("台北") || voiceRaw.contains("港台") || voiceRaw.contains("东台"))) {
            voiceRaw =  WordsUtils.deleteSpecialWord(voiceRaw,"台");
        } else if(voiceRaw.contains("广东")) {
            voiceRaw =  WordsUtils.deleteSpecialWord(voiceRaw,"台");
        }

        voiceRaw =  WordsUtils.replaceSpecialWord(voiceRaw,"央视","中央");

        String temp =  WordsUtils.deleteSpecialWord(voiceRaw,"套");
        if(temp.contains("中央")) {
            String chineseNumber = BaseUtils.getChineseNumberString(temp); //数字格式的中文十
            if (!TextUtils.isEmpty(chineseNumber)) {//若有数字,转阿拉伯数字
                temp  = WordsUtils.replaceSpecialWord(temp,"中央","CCTV");
                temp  = WordsUtils.replaceSpecialWord(temp,chineseNumber,""+BaseUtils.chineseToNumber(chineseNumber));
            } else {//去掉中央
                temp = WordsUtils.deleteSpecialWord(temp, "中央");
            }
        }

        String channelId = null;

        try {
            channelId = findChannelId(temp);
        } catch (Exception e) {
        }

        if(!BaseUtils.checkNumString(channelId)) channelId= null; //解析的不是数字，result为null

        return channelId;
    }
    /**
     * Order matters: an install request needs the app name or live plus a download or install word
     * and is tested before the launch check, so a download phrase with the app name installs
     * rather than opens. Next/previous phrases, in Chinese or English, are tested before channel
     * lookup.
     */
    public boolean handleVoiceCommand(String command) {
        if (TextUtils.isEmpty(command)) return false;

        if((command.contains(appName) || command.contains("live")) && (command.contains("download") || command.contains("install") || command.contains("下载") || command.contains("安装"))) {
            installApp();
            return true;
        }

        if (command.contains(appName) || AppInstallChecker.isOpenLiveCommand(command)) {
            open();
            return true;
        }
        if (command.contains("下一个") || command.contains("下一台") || command.contains("后一个")
                || command.contains("后一台") || command.contains("next channel")) {
            // The step goes out as an input keyevent command string through
            // BaseUtils.sendActionToTVManagerService, with code 20 for next and 19 for previous.
            BaseUtils.sendActionToTVManagerService(context, "input keyevent 20 \n");
            SystemUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
            return true;
        }
        if (command.contains("上一个") || command.contains("上一台") || command.contains("前一个")
                || command.contains("前一台") || command.contains("previous channel")) {
            BaseUtils.sendActionToTVManagerService(context, "input keyevent 19 \n");
            SystemUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
            return true;
        }

        String channelNumber = matchChannelId(command);

        // A matched id is opened as it is, while the numeral fallback goes through
        // openChannelById, which prefixes #, so the two paths hand openLive differently formed
        // values.
        if (TextUtils.isEmpty(channelNumber)) {
            String chineseNumber = BaseUtils.getChineseNumberString(command);
            if(!TextUtils.isEmpty(chineseNumber)) {
                if(AppInstallChecker.isNotChannelNumber(command)) return false;
                int channelId = BaseUtils.chineseToNumber(chineseNumber);
                openChannelById(this.context,""+channelId,"0", "AISpeech");
                SystemUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
                return true;
            }
        } else {
            openLiveChannel(this.context, channelNumber,"0", "AISpeech");
            SystemUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
            return true;
        }

        return false;
    }

    /**
     * Empty input is ignored. A known package sets its paired appName; any other package keeps the
     * previous appName, so install and launch phrases still match the old name.
     */
    @Override
    public void selectApp(String s) {
        if(TextUtils.isEmpty(s)) return;
        packageName = s;
        if(packageName.equals("com.yby.v10.mercury.tv")) {
            appName = "金星影视";
        } else if(packageName.equals("com.yby.v10.chaoneng")) {
            appName = "恒星影视";
        } else if(packageName.equals("com.yby.v10.shark")) {
            appName = "鲨鱼影视";
        } else if(packageName.equals("com.yby.live.v6.chaoneng")) {
            appName = "超能直播";
        } else if(packageName.equals("com.yby.live.v6.venus")) {
            appName = "金星直播";
        } else if(packageName.equals("com.yby.live.v6.star")) {
            appName = "恒星直播";
        } else if(packageName.equals("com.yby.live.v6.shark")) {
            appName = "鲨鱼直播";
        } else if(packageName.equals("com.android.v5.live.jupiter")) {
            appName = "木星直播";
        } else if(packageName.equals("com.android.v5.live.chaoneng")) {
            appName = "超能直播";
        }
    }

    @Override
    public boolean openByNumber(String id) {
        // Opens through the # prefixed path and reports success whatever openLive does, since its
        // errors are swallowed.
        openChannelById(this.context,id,"0", "AISpeech");
        return true;
    }

    private void openLiveChannel(Context context, String channel_id, String timeshift, String from) {
        try {
            MyLog.i(tag, "channel id:" + channel_id + ",timeshift:" + timeshift + ",from:" + from);
            // timeshift and from are only logged; openLive receives the package, a fixed activity
            // class name and the channel value.
            JupiterController.getInstance(this.context).openLive(this.packageName,"com.evpad.liveplus.activity.MainActivity",channel_id);
        } catch(Exception e) {
            e.printStackTrace();
            MyLog.e(tag, MyLog.getStackTraceString(e));
        }
    }

    @Override
    public boolean isAvailable() {
        return AppInstallChecker.isAppInstalled(context, packageName);
    }

    private void openChannelById(Context context, String channelId, String timeshift, String from) {
        // Example: channel 15 is passed on as #15.
        openLiveChannel(context, "#"+channelId, timeshift, from);
    }

    @Override
    public void setLiveData(LiveDataInfo info) {
    }
}
