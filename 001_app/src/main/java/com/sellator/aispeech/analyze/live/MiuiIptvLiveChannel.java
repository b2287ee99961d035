/*
 * Handles recognized voice text for an IPTV app by sending it explicit intents to launch, go to
 * the next or previous channel, or switch by channel number or by EPG id. openByChannelName checks
 * the text in a fixed order. Channel names are cleaned in findChannelIdByName and looked up by
 * findChannelId in a JSON channel file in the cache directory, which readFileContent reads again
 * on every lookup. sendIptvIntent addresses each intent to packageName, so setPackageName changes
 * both the launch target and the intent recipient.
 */
package com.sellator.aispeech.analyze.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellator.aispeech.analyze.live.utils.AppInstallChecker;
import com.sellator.aispeech.analyze.live.utils.LiveDataInfo;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.SystemUtils;
import com.sellator.aispeech.utils.WordsUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiuiIptvLiveChannel extends LiveChannel {
    private Context context;
    private String logTag = "Xiaoku";
    /**
     * Name of the cache file that findChannelId reads: a JSON array of groups, each with a
     * channels array of objects carrying channelName and epgId.
     */
    private final String cacheFileName = "mk_channel_info";

    private String packageName = "com.system.miui.cool.iptv";

    public MiuiIptvLiveChannel(Context context) {
        this.context = context;
    }

    @Override
    public long getLaunchDelay() { return 1000; }

    @Override
    public void updateData(boolean isPlaying) {}
    @Override
    public boolean needsLaunch() { return false; }

    @Override
    public boolean openByChannelName(String top, String text) {
        MyLog.d(logTag, "top:"+top+", "+text);

        if (TextUtils.isEmpty(text)) return false;

        // The install question is claimed as handled, although showInstallPrompt only writes a log
        // line.
        if (text.contains("小酷电视") && (text.contains("下载") || text.contains("安装"))) {
            showInstallPrompt();
            return true;
        }

        if (AppInstallChecker.isOpenLiveCommand(text)) {
            // Returning false when the package has no launch entry leaves the command unhandled
            // instead of reporting success.
            if (TextUtils.isEmpty(packageName)
                    || context.getPackageManager().getLaunchIntentForPackage(packageName) == null) {
                MyLog.i(logTag, "no launch entry for " + packageName);
                return false;
            }
            open();
            return true;
        }

        // Only these Chinese next and previous phrases are recognized. Each sends an intent and
        // plays the changing clip whether or not the intent was delivered.
        if (text.contains("下一个") || text.contains("下一台") || text.contains("后一个") || text.contains("后一台")) {
            nextChannel();
            SystemUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
            return true;
        } else if (text.contains("上一个") || text.contains("上一台") || text.contains("前一个") || text.contains("前一台")) {
            preChannel();
            SystemUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
            return true;
        } else {
            // Name lookup runs before the number fallback; a found value is an EPG id and is sent
            // with the by-id action.
            String chanelId = findChannelIdByName(text);
            MyLog.d(logTag, "got :" + chanelId);

            if (TextUtils.isEmpty(chanelId)) {
                String chineseNum = BaseUtils.getChineseNumberString(text);

                if (!TextUtils.isEmpty(chineseNum)) {
                    // A number judged not to be a channel number leaves the text unhandled.
                    if (AppInstallChecker.isNotChannelNumber(text)) {
                        return false;
                     }

                    String channelNumStr = String.valueOf(BaseUtils.chineseToNumber(chineseNum));
                    // The result of switchChannelByNum is ignored, so the clip plays and true is
                    // returned even if no activity took the intent.
                    switchChannelByNum(context, channelNumStr);
                    SystemUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
                    return true;
                }
            } else {
                switchChannelById(context, chanelId);
                SystemUtils.sendAudioFileToSynthesizerService(context, "asr.audio.play.changing");
                return true;
            }
        }

        return false;
    }

    @Override
    public void open() {
        MyLog.i(logTag, "openLive Default");

        // getLaunchIntentForPackage returns null when the package has no launch entry. That case
        // is logged and nothing is started.
        try {
            if (!TextUtils.isEmpty(packageName)) {
                Intent i1 = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (i1 == null) {
                    MyLog.i(logTag, "no launch entry for " + packageName);
                    return;
                }
                // NEW_TASK lets the activity start from a context that is not an activity;
                // BROUGHT_TO_FRONT is added along with it.
                i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

                context.startActivity(i1);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void selectApp(String source) {}

    @Override
    public void setLiveDataInfo(LiveDataInfo info) {}

    @Override
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * The from extra carries a fixed sender value. The boolean returned by sendIptvIntent is not
     * used here.
     */
    public void nextChannel() {
        MyLog.i(logTag,"nextChannel Default");

        try {
            Bundle bundle = new Bundle();
            bundle.putString("from", "DemoVendor");

            sendIptvIntent(this.context, "com.system.miui.cool.iptv.action.CALL_CHANNEL_NEXT", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void preChannel() {
        MyLog.i(logTag, "preChannel Default");

        try {
            Bundle bundle = new Bundle();
            bundle.putString("from", "DemoVendor");

            sendIptvIntent(this.context, "com.system.miui.cool.iptv.action.CALL_CHANNEL_PRE", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an intent limited to packageName with the given action and extras, and starts it as
     * an activity. Returns true only if startActivity did not throw, and false when, for example,
     * no activity in that package handles the action.
     */
    private boolean sendIptvIntent(
            Context context,
            String action,
            Bundle extras
    ) {
        try {
            Intent i = new Intent();
            i.setPackage(packageName);
            i.setAction(action);
            i.putExtras(extras);

            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            context.startActivity(i);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Sends the digits as text in the channel_num extra.
     */
    private boolean switchChannelByNum(Context context, String channelNum) {
        try {
            MyLog.d(logTag, "channel " + channelNum);
            Bundle bundle = new Bundle();
            bundle.putString("channel_num", channelNum);
            bundle.putString("from", "DemoVendor");
            return sendIptvIntent(context, "com.system.miui.cool.iptv.action.CALL_CHANNEL_BY_NUM", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Sends the EPG id found by findChannelId in the channel_id extra.
     */
    private boolean switchChannelById(Context context, String channelId) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("channel_id", channelId);
            bundle.putString("from", "DemoVendor");
            return sendIptvIntent(context, "com.system.miui.cool.iptv.action.CALL_CHANNEL_BY_ID", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Only writes a log line; nothing is shown or spoken.
     */
    private void showInstallPrompt() {
        MyLog.i(logTag, "install openLive");
    }

    /**
     * Applies the same phrase cleanup as the Lingxi channel class, minus the English lead-in
     * removal, then normalizeChannelName. It lowercases the result and looks it up in the cache
     * file; any exception gives null.
     */
    private String findChannelIdByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        // The path is the cache directory plus cacheFileName. Nothing creates the file here, and a
        // missing file ends in a null result.
        String cacheFilePath = context.getCacheDir().getAbsolutePath() + File.separator;
        String cacheName = cacheFilePath + cacheFileName;

        name = WordsUtils.deleteSpecialWord(name, "我想看");
        name = WordsUtils.deleteSpecialWord(name, "我要看");
        name = WordsUtils.deleteSpecialWord(name, "频道");
        name = WordsUtils.deleteSpecialWord(name, "跳转到");
        name = WordsUtils.deleteSpecialWord(name, "打开");
        name = WordsUtils.deleteSpecialWord(name, "切换到");
        name = WordsUtils.deleteSpecialWord(name, "电视台");

        // keep "台" when it is part of a place name, unless 广东 is also mentioned
        if (!name.contains("烟台") && !name.contains("台州") && !name.contains("台山") && !name.contains("台北")
                && !name.contains("港台") && !name.contains("东台")) {
            name = WordsUtils.deleteSpecialWord(name, "台");
        } else if (name.contains("广东")) {
            name = WordsUtils.deleteSpecialWord(name, "台");
        }

        name = WordsUtils.replaceSpecialWord(name, "央视", "中央");
        name = WordsUtils.deleteSpecialWord(name, "套");

        // With a spoken number, 中央 becomes CCTV and the number becomes digits; without one, 中央 is
        // deleted.
        if (name.contains("中央")) {
            String chinesenum = BaseUtils.getChineseNumberString(name);
            if (!TextUtils.isEmpty(chinesenum)) {
                name = WordsUtils.replaceSpecialWord(name, "中央", "CCTV");
                name = WordsUtils.replaceSpecialWord(name, chinesenum, String.valueOf(BaseUtils.chineseToNumber(chinesenum)));
            } else {
                name = WordsUtils.deleteSpecialWord(name, "中央");
            }
        }

        name = AppInstallChecker.normalizeChannelName(name);

        try {
            return findChannelId(cacheName, name.toLowerCase());
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Scans groups and their channels in file order and returns the epgId of the first channel
     * whose name, with - removed and lowercased, contains the query. File order decides, so the
     * query cctv1 returns whichever of CCTV1 and CCTV13 comes first.
     */
    private String findChannelId(String cacheName, String raw) {
        if (TextUtils.isEmpty(raw) || TextUtils.isEmpty(cacheName)) {
            return null;
        }

        boolean hasChinese = false;

        MyLog.d(logTag, "get channnel id, raw: "+raw);

        String chineseStr = BaseUtils.getChineseNumberString(raw);
        if (TextUtils.isEmpty(chineseStr)) {
            hasChinese = false;
        } else {
            // A query that is only a spoken number is not treated as a name, which leaves it to
            // the number fallback.
            if (chineseStr.length() == raw.length()) {
                return null;
            }

            hasChinese = true;
            raw = BaseUtils.formatToArabicNumber(raw);
        }

        try {
            // The file is read again on each lookup. An empty or unreadable file yields a string
            // that fails to parse, and the outer catch returns null.
            String jsonStr = readFileContent(cacheName);

            JSONArray jsonarray = new JSONArray(jsonStr);

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject obj = null;

                try {
                    obj = jsonarray.getJSONObject(i);

                    // A group without channels, or a channel missing channelName or epgId, throws
                    // JSONException. The rest of that group is skipped and the scan moves on to
                    // the next group.
                    JSONArray channelArray = obj.getJSONArray("channels");
                    for (int j = 0; j < channelArray.length(); j++) {
                        obj = channelArray.getJSONObject(j);

                        String channelName = obj.getString("channelName");
                        channelName = WordsUtils.deleteSpecialWord(channelName, "-");

                        if (!TextUtils.isEmpty(channelName)) {
                            if (hasChinese) {
                                channelName = BaseUtils.formatToArabicNumber(channelName);
                            }

                            if (channelName.toLowerCase().contains(raw)) {
                                String channelId = obj.getString("epgId");
                                return channelId;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Reads the file as UTF-8 and joins its lines with no separator. On an IOException it returns
     * what was read so far, which is the empty string if opening failed.
     */
    private String readFileContent(String fileName) {
        BufferedReader reader = null;
        String laststr = "";
        try {
            FileInputStream fileInputStream = new FileInputStream(fileName);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            reader = new BufferedReader(inputStreamReader);
            String tempString = null;
            while ((tempString = reader.readLine()) != null) {
                laststr += tempString;
            }
            reader.close();
            fileInputStream.close();
            inputStreamReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing again in finally releases the reader when reading fails partway.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        return laststr;
    }
}
