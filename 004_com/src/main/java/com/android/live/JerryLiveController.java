/*
 * Turns recognized voice text into channel actions for one external live-TV app, addressed by
 * packageName. handleVoiceCommand, reached through openByChannelName, stops at the first matching
 * action: launch the app, step to the next or previous channel, or tune a channel found by name or
 * by spoken number. Each channel move is a broadcast of a liveplay2 URI whose cname parameter
 * carries next, prev, a channel-list line or a number, limited to packageName. Name lookup cleans
 * the spoken text in matchChannelId, then scans a channel list kept as a text file in the app
 * cache directory in findChannelLine. Most successful actions also ask a synthesizer service to
 * play the changing-channel audio cue.
 */
package com.android.live;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sellator.aispeech.analyze.live.utils.AppInstallChecker;
import com.sellator.aispeech.analyze.live.utils.LiveDataInfo;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.SystemUtils;
import com.sellator.aispeech.utils.WordsUtils;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class JerryLiveController extends ChannelController {
    private Context        context;
    /**
     * Only a file name; matchChannelId joins it to the context cache directory on each lookup, and
     * findChannelLine reads that file.
     */
    final private String   cacheFileName = "st_live_tv_channel";

    /**
     * Target of every broadcast and of the launch intent; setPackageName can replace it, and
     * isAvailable checks this same value.
     */
    private String packageName="com.jerry.live.dszb";
    private String         tag                  = "JerryLive";

    public JerryLiveController(Context context) {
        this.context = context;
    }

    @Override
    public void next() {
        MyLog.i(tag, "nextChannel");
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("liveplay2://?cname=" + "next"));
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the target even while it is in
        // the stopped state, and setPackage limits delivery to that one package.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setPackage(packageName);
        context.sendBroadcast(intent);
    }

    @Override
    public void open() {
        try {
            // getLaunchIntentForPackage yields null when the package is missing or has no launcher
            // entry; addFlags then throws and the catch logs instead of crashing.
            // FLAG_ACTIVITY_NEW_TASK is needed because the context need not be an Activity.
            Intent mainIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(mainIntent);
        } catch(Exception e) {
            e.printStackTrace();
            MyLog.d(tag, "open live tv failed, no live app installed.");
        }
    }


    @Override
    public void previous() {
        // Same broadcast as next() except that cname is prev.
        MyLog.i(tag, "preChannel");
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("liveplay2://?cname=" + "prev"));
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setPackage(packageName);
        context.sendBroadcast(intent);
    }

    @Override
    public void setPackageName(String s) { packageName = s; }

    @Override
    public void refreshData(boolean b) {

    }

    @Override
    public long getLaunchDelay() {
        return 0;
    }

    @Override
    public boolean openByChannelName(String pageid, String rawTxt) {
        MyLog.d(tag, "top:" + pageid + ", " + rawTxt);
        // The page id is only logged; false means handleVoiceCommand found no action for the text,
        // so the caller can try something else.
        return handleVoiceCommand(rawTxt);
    }

    /**
     * Tests the text in a fixed order and returns at the first hit, so the order settles overlaps:
     * a launch phrase beats everything, and next/previous keywords beat channel lookup, so 下一台 is
     * never searched as a channel name. Returns true once an action was dispatched.
     */
    public boolean handleVoiceCommand(String command) {
        if (TextUtils.isEmpty(command)) return false;

        //launch: 打开直播
        if (AppInstallChecker.isOpenLiveCommand(command)) {
            open();
            return true;
        }
        // Tested after isOpenLiveCommand, so this exact phrase is refused only when that checker
        // did not already accept it; other text goes on to the keyword checks.
        if (command.equals("打开电视")) {
            return false;
        }

        //next: 下一个
        if (command.contains("下一个") || command.contains("下一台") || command.contains("后一个") || command.contains("后一台")) {
            next();
            SystemUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
            return true;
        }

        //prev: 上一个
        if (command.contains("上一个") || command.contains("上一台") || command.contains("前一个") || command.contains("前一台")) {
            previous();
            SystemUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
            return true;
        }

        //number: 按频道号搜索

        String channelNumber = matchChannelId(command);

        // matchChannelId returns a channel-list line or null. Only on a miss does the code fall
        // back to a Chinese numeral in the raw command, and isNotChannelNumber can veto that so
        // numbers inside other phrases are not taken as channels.
        if (TextUtils.isEmpty(channelNumber)) {
            String chineseNumber = BaseUtils.getChineseNumberString(command);
            if(!TextUtils.isEmpty(chineseNumber)) {
                if(AppInstallChecker.isNotChannelNumber(command)) return false;
                // Example: if getChineseNumberString extracts 十五 and chineseToNumber gives 15, the
                // broadcast carries cname=15.
                int channelId = BaseUtils.chineseToNumber(chineseNumber);
                openChannelByNumber(this.context,channelId);
                SystemUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
                return true;
            }
        } else {
            // channelNumber holds the matched line text, which is sent unchanged as the cname
            // value.
            openChannelByName(this.context, channelNumber);
            SystemUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
            return true;
        }

        return false;
    }

    /**
     * openChannelByName and openChannelByNumber build the same URI and differ only in argument
     * type and log text; failures are printed and swallowed, so handleVoiceCommand still reports
     * success.
     */
    private void openChannelByName(Context context,String channel) {
        try {
            MyLog.i(tag, "Jerry live,channel name:" + channel);
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("liveplay2://?cname=" + channel));
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.setPackage(packageName);
            context.sendBroadcast(intent);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void openChannelByNumber(Context context, int channel) {
        try {
            MyLog.i(tag, "Jerry live,channel :" + channel);
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("liveplay2://?cname=" + channel));
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.setPackage(packageName);
            context.sendBroadcast(intent);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isAvailable() {
        return AppInstallChecker.isAppInstalled(context, packageName);
    }

    @Override
    public boolean needsLaunch() {
        return true;
    }

    @Override
    public boolean openByNumber(String id) { return true; }

    @Override
    public void selectApp(String s) {}

    @Override
    public void setLiveData(LiveDataInfo info) {}

    /**
     * Returns the first file line that matches the cleaned voice text, or null when an argument is
     * empty, the text is only a numeral, the file cannot be read, or no line matches. When the
     * text holds a Chinese numeral it is turned into Arabic digits, and each line is converted the
     * same way after dropping dashes, so both sides compare in one form.
     */
    private String findChannelLine(String channelListfileName, String voiceRaw) {
        if ((!TextUtils.isEmpty(voiceRaw)) && (!TextUtils.isEmpty(channelListfileName))) {
            MyLog.d(tag, "get channnel id, raw: " + voiceRaw);  //中央十套

            boolean isArabicCurrent = false;
            String chineseNumber;
            String channelName = voiceRaw;

            chineseNumber = BaseUtils.getChineseNumberString(voiceRaw); //数字格式的中文十
            if(!TextUtils.isEmpty(chineseNumber)) {
                // A text that is nothing but a numeral returns null here; such commands are
                // handled by the numeral fallback in handleVoiceCommand.
                if(chineseNumber.length() == voiceRaw.length()) {
                    return null;//单纯就是数字的话，就没必要匹配了。
                }
                else {
                    channelName = BaseUtils.formatToArabicNumber(voiceRaw); //转为阿拉伯数字(保留字符)//中央10套
                    isArabicCurrent = true;
                }

            }

            try {
                // The file is reread on every lookup; any read error lands in the empty catch and
                // gives null.
                List<String> lines = FileUtils.readLines(new File(channelListfileName),"UTF-8");

                for(int i=0;i<lines.size();i++) {
                    String line = lines.get(i);

                    if(!TextUtils.isEmpty(line)) {
                        // Upper-casing the line matches the caller, which upper-cases the voice
                        // text before passing it in.
                        String tmp = line.toUpperCase();

                        if(isArabicCurrent) {
                            tmp = BaseUtils.formatToArabicNumber(WordsUtils.deleteSpecialWord(tmp,"-")); //删除"-",转为阿拉伯数字
                        }

                        //带冒号的行要包含频道名，否则频道名要包含该行
                        if(tmp.contains(":")) {
                            if(!tmp.contains(channelName)) continue;
                        }
                        else {
                            if(!channelName.contains(tmp)) continue;
                        }

                        // Only the text after the first colon is returned and checked again.
                        // Without a colon and without number conversion, a line passes both checks
                        // only when its upper-case form equals the name, e.g. "CCTV5".
                        if((line.contains(":"))) {
                            line = line.substring(line.indexOf(":")+1);
                        }

                        if(isArabicCurrent) {
                            // In the numeral case the comparison uses the converted tail, but the
                            // tail is returned in its original form.
                            if(WordsUtils.deleteSpecialWord(BaseUtils.formatToArabicNumber(line.toUpperCase()), "-").contains(channelName)) return line;
                        }
                        else {
                            if(line.toUpperCase().contains(channelName)) return line;
                        }

                    }
                }
            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * Strips filler phrases, rewrites central-channel names as CCTV, and looks the result up in
     * the cached list; exceptions from the lookup are swallowed and give null.
     */
    private String matchChannelId(String voiceRaw) {
        if(TextUtils.isEmpty(voiceRaw)) return null;

        //频道列表缓存文件
        String cacheFileName = this.context.getCacheDir().getAbsolutePath()+ File.separator+this.cacheFileName;

        voiceRaw =  WordsUtils.deleteSpecialWord(voiceRaw,"我想看");
        voiceRaw =  WordsUtils.deleteSpecialWord(voiceRaw,"我要看");
        voiceRaw =  WordsUtils.deleteSpecialWord(voiceRaw,"频道");
        voiceRaw =  WordsUtils.deleteSpecialWord(voiceRaw,"跳转到");
        voiceRaw =  WordsUtils.deleteSpecialWord(voiceRaw,"打开");
        voiceRaw =  WordsUtils.deleteSpecialWord(voiceRaw,"切换到");
        voiceRaw =  WordsUtils.deleteSpecialWord(voiceRaw,"电视台");

        // 台 is removed unless it belongs to one of the listed place names, so 烟台 stays intact; if
        // one of those appears together with 广东, 台 is removed anyway.
        if(!(voiceRaw.contains("烟台") || voiceRaw.contains("台州") || voiceRaw.contains("台山") || voiceRaw.contains("台北") || voiceRaw.contains("港台") || voiceRaw.contains("东台"))) {
            voiceRaw =  WordsUtils.deleteSpecialWord(voiceRaw,"台");
        } else if(voiceRaw.contains("广东")) {
            voiceRaw =  WordsUtils.deleteSpecialWord(voiceRaw,"台");
        }

        voiceRaw =  WordsUtils.replaceSpecialWord(voiceRaw,"央视","中央");

        // 套 is dropped only from temp. Example: 中央五套 becomes 中央五, then CCTV五, and CCTV5 when
        // chineseToNumber returns 5; without a numeral 中央 still becomes CCTV.
        String temp =  WordsUtils.deleteSpecialWord(voiceRaw,"套");
        if(temp.contains("中央")) {
            String chineseNumber = BaseUtils.getChineseNumberString(temp); //数字格式的中文十
            if (!TextUtils.isEmpty(chineseNumber)) {//若有数字,转阿拉伯数字
                temp  = WordsUtils.replaceSpecialWord(temp,"中央","CCTV");
                temp  = WordsUtils.replaceSpecialWord(temp,chineseNumber,""+BaseUtils.chineseToNumber(chineseNumber));
            } else {
                temp = WordsUtils.replaceSpecialWord(temp, "中央", "CCTV");
            }
        }
        // Only temp, passed through normalizeChannelName, reaches the lookup; the cleaned voiceRaw
        // is overwritten here.
        voiceRaw = AppInstallChecker.normalizeChannelName(temp);

        String channelId = null;

        try {
            // Upper-cased because findChannelLine compares against upper-cased file lines.
            channelId = findChannelLine(cacheFileName,voiceRaw.toUpperCase());
        } catch (Exception e) {

        }

        return channelId;
    }
}
