/*
 * Turns spoken commands into channel changes for one live-TV app, chosen by package name.
 * handleVoiceCommand is the entry point, also reached through openByChannelName. It either
 * launches the app, steps to the next or previous channel, resolves a spoken channel name to an
 * id, or falls back to a spoken number, and plays a "changing" audio cue after each switch it
 * makes. Name lookups read a JSON channel list cached under the cache directory, in a folder named
 * after packageName. The constructor and updateData refresh that file on a background thread
 * through ChannelInfoLoader, so lookups made before the first refresh finishes find no file and
 * return null.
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
import com.sellator.third.HuantvController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class HuantvLiveSource extends LiveChannel {
    private String tag = "HuantvLive";
    /**
     * Fixed file name of the cached channel list. The folder above it comes from packageName, so
     * calling setPackageName after construction points lookups at a different cache folder.
     */
    private final String channelInfoFileName = "huantv_channel_info";
    private String packageName = "tv.huan.broadbandbox";
    private Context context;


    public HuantvLiveSource(Context context){
        this.context = context;
        // Starts the first background refresh here, so the cache file can exist before the first
        // name lookup.
        updateChannelInfo();
    }

    @Override
    public void selectApp(String pkg) {

    }

    @Override
    public void setLiveDataInfo(LiveDataInfo liveDataInfo) {

    }

    @Override
    public void setPackageName(String pkg) {
        packageName = pkg;
    }

    @Override
    public long getLaunchDelay() {
        return 0L;
    }

    /**
     * Reads the whole file as UTF-8 and joins lines with no separator, so line breaks vanish; that
     * does no harm to the JSON it holds. On an IOException it prints the trace and returns
     * whatever was read so far, possibly an empty string.
     */
    private String readFile(String fileName) {
        String data = "";
        BufferedReader reader = null;
        try {
            FileInputStream fis = new FileInputStream(fileName);
            InputStreamReader inputStreamReader = new InputStreamReader(fis, "UTF-8");
            reader = new BufferedReader(inputStreamReader);
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                data = data + line;
            }
            reader.close();
            fis.close();
            inputStreamReader.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            throw th;
        }
        return data;
    }

    /**
     * Returns the first channel-list entry whose normalized text contains the normalized spoken
     * name, or null. Both sides are upper-cased and lose hyphens and spaces, so a spoken "cctv-5"
     * and a listed "CCTV 5" both become "CCTV5". The loop returns on the first hit, so the order
     * of the cached list decides between several matching entries.
     */
    private String findChannelIdByName(String channelName) {
        JSONObject json;
        boolean isArabicName = false;
        String chineseNum = BaseUtils.getChineseNumberString(channelName);
        if (!TextUtils.isEmpty(chineseNum)) {
            // A name made only of number characters cannot pick a channel by name. Returning null
            // lets handleVoiceCommand fall back to its number branch.
            if (chineseNum.length() == channelName.length()) {
                return null;
            }
            channelName = BaseUtils.formatToArabicNumber(channelName);
            // Records that the spoken name was converted, so each list entry gets the same
            // conversion before the comparison.
            isArabicName = true;
        }

        String filePath = context.getCacheDir().getAbsolutePath() + File.separator;
        String fileName = filePath + packageName + File.separator + channelInfoFileName;

        // A missing cache starts a forced refresh and fails this lookup. Requests succeed only
        // after the background load has written the file.
        if (!BaseUtils.checkFileIsExist(fileName)) {
            updateData(true);
            return null;
        }

        try {
            // Expects {"result":{"channelList":[...]}}. Each entry's string form is both matched
            // against and returned as the channel id. Any parse error falls to the outer catch and
            // yields null.
            json = new JSONObject(readFile(fileName));
            json = json.getJSONObject("result");
            JSONArray channelList = json.getJSONArray("channelList");
            String nameFind = channelName.toUpperCase();
            nameFind = WordsUtils.deleteSpecialWord(nameFind, "-");
            nameFind = WordsUtils.deleteSpecialWord(nameFind, " ");
            if (TextUtils.isEmpty(nameFind))
                return null;
            for (int i = 0; i < channelList.length(); i++) {
                try {
                    String channelId = channelList.get(i).toString();
                    String name = channelId.toUpperCase();
                    name = WordsUtils.deleteSpecialWord(name, "-");
                    name = WordsUtils.deleteSpecialWord(name, " ");
                    if (!TextUtils.isEmpty(name)) {
                        if (isArabicName)
                            name = BaseUtils.formatToArabicNumber(name);
                        if (name.contains(nameFind))
                            return channelId;
                    }
                } catch (Exception e2) {

                }
            }

        } catch (Exception e1) {
        }
        return null;
    }

    private void updateChannelInfo() {
        updateData(false);
    }

    @Override
    public void updateData(boolean force) {
        try {
            // Each call starts a new thread. The 500 ms sleep, the install check and
            // ChannelInfoLoader.run, which is called directly, all run on that thread and never on
            // the caller's.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 更新缓存内容
                        Thread.sleep(500);
                        // Skips the refresh when the app is not installed, which leaves any
                        // existing cache file as it is.
                        if (!AppInstallChecker.isInstalled(context, packageName))
                            return;

                        ChannelInfoLoader loader = new ChannelInfoLoader(context);
                        loader.setPackageName(packageName);
                        loader.setFileName(channelInfoFileName);
                        loader.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean needsLaunch() {
        return false;
    }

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
        // 电视台 has to be removed before the lone 台 below, or 电视 would be left in the text.
        text = WordsUtils.deleteSpecialWord(text, "电视台");//电视台

        //台的特殊处理，如烟台等
        if(text.contains("烟台") || text.contains("台州") ||
                text.contains("台山") ||text.contains("台北") ||
                text.contains("港台") ||text.contains("东台")){
            //do nothing
        }else if(text.contains("广东")){//广东台
            text = WordsUtils.deleteSpecialWord(text, "台");
        }else{
            // Any other text loses every 台, so 湖南台 becomes 湖南. Text containing one of the listed
            // place names, such as 烟台, is caught first and keeps its 台.
            text = WordsUtils.deleteSpecialWord(text, "台");
        }

        // The swap happens before the 中央 check below, so both spoken forms reach the CCTV
        // conversion.
        text = WordsUtils.replaceSpecialWord(text, "央视", "中央"); //央视换为中央
        text = WordsUtils.deleteSpecialWord(text, "套");//套

        if(text.contains("中央")){
            String chineseNum = BaseUtils.getChineseNumberString(text);
            if(!TextUtils.isEmpty(chineseNum)){
                text = WordsUtils.replaceSpecialWord(text, "中央","CCTV");
                int num = BaseUtils.chineseToNumber(chineseNum);
                text = WordsUtils.replaceSpecialWord(text, chineseNum,String.valueOf(num));
            } else {
                text = WordsUtils.replaceSpecialWord(text, "中央","CCTV");
            }
        }

        text = AppInstallChecker.extractChannelName(text);
        return findChannelIdByName(text);
    }

    @Override
    public boolean openByChannelName(String top, String command) {
        // top is only logged; all routing depends on command.
        MyLog.d(tag, "top:" + top + ", " + command);
        return handleVoiceCommand(command);
    }

    @Override
    public void open() {
        try {
            // getLaunchIntentForPackage returns null when the package has no launch entry. The
            // NullPointerException that follows is caught below and logged as "no live app
            // installed".
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context that
            // is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.d(tag, "open live tv failed, no live app installed.");
        }
    }


    private boolean openChannel(String streamId) {
        try {
            String type = "change_type_id";
            MyLog.i(tag, "open live,channelId :" + streamId);
            // Tunes by channel id, which here is the entry string taken from the cached list.
            return  HuantvController.getInstance(context).openLive(type, streamId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean openChannelByNumber(String channelNum){
        try {
            // Converts the spoken number to an integer and tunes by index rather than by id.
            int chennelId = BaseUtils.chineseToNumber(channelNum);
            MyLog.i(tag, "open live,channelNum :" + chennelId);
            return HuantvController.getInstance(context).openLive("change_type_index", String.valueOf(chennelId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void nextChannel(){
        MyLog.i(tag, "nextChannel");
        // Next and previous each send only their change type, with "-1" as the value.
        HuantvController.getInstance(context).openLive("change_type_next", "-1");
    }

    public void previousChannel(){
        MyLog.i( tag, "preChannel");
        HuantvController.getInstance(context).openLive("change_type_pre", "-1");
    }
    /**
     * Checks run in a fixed order and the first one that applies wins. A return of true means the
     * command was claimed; false lets other handlers try.
     */
    public boolean handleVoiceCommand(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        if (AppInstallChecker.isLiveAppCommand(text)) {
            open();
            return true;
        }

        // The exact phrase "turn on TV" is declined so another handler can take it.
        if (text.equals("打开电视")) {
            return false;
        }

        // Next and previous keywords are checked before any name lookup, so a phrase like 下一台
        // never reaches resolveChannelId.
        if(text.contains("下一个") || text.contains("下一台") ||
                text.contains("下一频道") || text.contains("下一节目") ||
                text.contains("后一个")|| text.contains("后一台")){
            nextChannel();
            SystemUtils.sendAudioFileToSynthesizerService(context,"asr.audio.play.changing");
            return true;
        } else if(text.contains("上一个") || text.contains("上一台") ||
                text.contains("上一频道") || text.contains("上一节目") ||
                text.contains("前一个") || text.contains("前一台")){
            previousChannel();
            SystemUtils.sendAudioFileToSynthesizerService(context,"asr.audio.play.changing");
            return true;
        }

        String channelId = resolveChannelId(text);
        if (!TextUtils.isEmpty(channelId)) {
            // The boolean from openChannel is not checked; the cue plays and true is returned
            // either way.
            openChannel(channelId);
            SystemUtils.sendAudioFileToSynthesizerService(context,"asr.audio.play.changing");
            return true;
        } else {
            String chineseNum = BaseUtils.getChineseNumberString(text);
            if(!TextUtils.isEmpty(chineseNum)){
                // A number inside a command that isExcludedCommand accepts returns false instead
                // of tuning.
                if (AppInstallChecker.isExcludedCommand(text)) {
                    return false;
                }
                openChannelByNumber(chineseNum);
                SystemUtils.sendAudioFileToSynthesizerService(context,"asr.audio.play.changing");
                return true;
            }
        }
        return false;
    }
}
