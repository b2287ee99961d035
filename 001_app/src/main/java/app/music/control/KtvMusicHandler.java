/*
 * Turns recognized Chinese speech text into commands for a karaoke app, sent as broadcasts
 * restricted to one package. handleText passes each text to parseCommand, which runs keyword tests
 * in a fixed order. The first match opens the app, returns home, speaks a reply through the
 * synthesizer service, or sends a broadcast whose "text" extra holds a JSON object. Text that
 * matches no keyword is stripped of command words and sent as a song search, with a singer name
 * split off when one is found. The package name field is shared by every broadcast, the install
 * check and openApp, so setPackageName redirects all of them.
 */
package app.music.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellator.aispeech.analyze.live.utils.AppInstallChecker;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.SystemUtils;
import com.sellator.aispeech.utils.WordsUtils;

import org.json.JSONObject;

/**
 * Keeps the context given at construction. parseCommand returns false when that context is null,
 * while openApp and checkInstalledAndReply use it directly.
 */
public class KtvMusicHandler extends MusicAppHandler {
    /**
     * Log tag for every MyLog call in this class.
     */
    private String tag = "SingtagKtv";
    private Context context;
    /**
     * Target package for the broadcasts, the launch intent and the install check; setPackageName
     * replaces this default.
     */
    private String packageName = "com.singtagbox.tvktv";
    /**
     * Fixed action placed on every broadcast; only the package changes through setPackageName,
     * never this action.
     */
    private String actionName = "com.singtagbox.tvktv.action.speech.control";

    
    public KtvMusicHandler(Context _context) {
        super();
        context = _context;
    }

    /**
     * Speaks one of two Chinese replies through the synthesizer service, chosen by whether the
     * package is installed; it sends no broadcast and opens nothing.
     */
    private  void checkInstalledAndReply() {
        boolean ret = AppInstallChecker.isInstalled(context, packageName);
        if (ret == true)
        {
            String reply = "亲，该设备已安装该K歌软件，不需要再次下载安装！";
            SystemUtils.sendAudioTextToSynthesizerService(context, reply);
        }
        else
        {
            String reply = "抱歉,该设备未找到语音版K歌软件";
            SystemUtils.sendAudioTextToSynthesizerService(context, reply);
        }
    }

    // 发送广播
    private boolean sendControlBroadcast(final Context context, final String action) {
        // Builds an explicit broadcast to the package with {"common":"control","action":action}
        // serialized into the "text" extra, so action "Pause" yields
        // {"common":"control","action":"Pause"}. Any exception is printed and swallowed. The
        // method returns true in every case, so callers that return its result always report the
        // text as handled.
        try {
            MyLog.d(tag,"control action:" + action);
            Intent intent = new Intent();
            intent.setPackage(packageName);
            intent.setAction(actionName);
            JSONObject jsonControl = new JSONObject();
            jsonControl.put("common", "control");
            jsonControl.put("action", action);
            Bundle bundle = new Bundle();
            bundle.putString("text", jsonControl.toString());
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    /**
     * Uses the same delivery as sendControlBroadcast, but "common" is "search" and the singer and
     * song names go in separate keys. It also returns true whatever happens inside the try.
     */
    private boolean sendSearchBroadcast(final Context context, final String singerName, final String songName) {
        try {
            MyLog.d(tag,"search singer:" + singerName + ", song:" + songName);
            Intent intent = new Intent();
            intent.setPackage(packageName);
            intent.setAction(actionName);
            JSONObject jsonControl = new JSONObject();
            jsonControl.put("common", "search");
            jsonControl.put("singerName", singerName);
            jsonControl.put("songName", songName);
            Bundle bundle = new Bundle();
            bundle.putString("text", jsonControl.toString());
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    /**
     * For index 3 this sends {"common":"select","number":"3"}; the number is written as a string,
     * not a JSON number, and the result is always true.
     */
    private boolean sendSelectBroadcast(final Context context, final int number) {
        try {
            MyLog.d(tag,"select song index:" + number);
            Intent intent = new Intent();
            intent.setPackage(packageName);
            intent.setAction(actionName);
            JSONObject jsonControl = new JSONObject();
            jsonControl.put("common", "select");
            jsonControl.put("number", String.valueOf(number));
            Bundle bundle = new Bundle();
            bundle.putString("text", jsonControl.toString());
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    /**
     * Sends UpMic when the text contains 大 or 加, otherwise DownMic for 小 or 减. The up words are
     * tested first, so text holding both kinds gives UpMic. With none of these characters nothing
     * is sent, yet the result is still true, as it is for empty text.
     */
    private boolean adjustMicVolume(final Context context, final String text) {
        if (TextUtils.isEmpty(text))
        {
            return true;
        }
        
        if ((text.contains("大") == true)|| (text.contains("加") == true))
        {
            sendControlBroadcast(context, "UpMic");
        }
        else if ((text.contains("小") == true)|| (text.contains("减") == true))
        {
            sendControlBroadcast(context, "DownMic");
        }
        
        return true;
    }

    /**
     * Returns false only in four cases: empty text, a null context, text that leaves nothing after
     * command-word stripping, or a search whose song name comes out empty. Every keyword branch
     * that matches returns true.
     */
    private boolean parseCommand(final Context context, final String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        if (context == null) {
            return false;
        }

        String command = null;
        String songName = null;
        // singerName starts empty and is filled either from a trailing 的歌 phrase or by
        // findSingerName further down.
        String singerName = "";

        // Download or install questions are answered only when the text also names 唱哒. The test
        // runs before isMusicRequest, so such text is answered and returns before the app can be
        // opened.
        if ((text.contains("唱哒") == true) &&
            ((text.contains("下载") == true) ||
             (text.contains("安装") == true)) )  {
            checkInstalledAndReply();
            return true;
        }

        // A general music request just launches the app. Because this runs before every keyword
        // branch, any text that MusicUtils.isMusicRequest accepts never reaches them.
        if (MusicUtils.isMusicRequest(text)) {
            openApp();
            return true;
        }

        // The branches are tested top to bottom and the first match wins, so their order decides
        // overlaps. 首页 counts only in texts under 6 characters, so longer sentences containing it
        // fall through to later branches.
        if (((text.contains("首页") == true) && (text.length() < 6)) ||
            (text.contains("点歌界面") == true) ||
            (text.contains("点歌页面") == true) ||
            (text.contains("点歌台") == true)) {
            openApp();
            return true;
        } else if (((text.contains("退出") == true) ||
                    (text.contains("结束") == true) ||
                    (text.contains("关闭") == true)) &&
                   ((text.contains("应用") == true) ||
                    (text.contains("软件") == true) ||
                    (text.contains("k歌") == true) ||
                    (text.contains("唱歌") == true) ||
                    (text.contains("唱哒") == true))) {
            // Reached only when an exit word and an app word both appear. A bare 退出 falls instead
            // to the ExitFullscreen or Return branches below; for example, 退出全屏 has no app word
            // and ends up as ExitFullscreen.
            MusicUtils.goHome(context);
            return true;
        } else if ( (text.contains("排行榜") == true)||
                    (text.contains("歌曲排行") == true)) {
            // Each chart request maps to one fixed action string: Leaderboard here, then Popular
            // and Latest in the next two branches.
            return sendControlBroadcast(context, "Leaderboard");
         } else if ((text.contains("热门歌曲") == true) ||
                   (text.contains("热门榜") == true) ||
                   (text.contains("热门歌") == true) ||
                   (text.contains("最热歌") == true) ||
                   (text.contains("常唱歌") == true) ||
                   (text.contains("常点歌") == true) ||
                   (text.contains("常唱榜") == true) ||
                   (text.contains("常点榜") == true) ||
                   (text.contains("热门点唱") == true) ||
                   (text.contains("热门点歌") == true) ||
                   (text.contains("最热榜") == true)) {
            return sendControlBroadcast(context, "Popular");
        } else if ((text.contains("新歌速递") == true) ||
                   (text.contains("新歌榜") == true) ||
                   (text.contains("最新发布") == true) ||
                   (text.contains("最近新歌") == true) ||
                   (text.contains("新歌排名") == true) ||
                   (text.contains("新歌排行") == true) ||
                   (text.contains("新歌飙升") == true) ||
                   (text.contains("最新歌") == true)) {
            return sendControlBroadcast(context, "Latest");
        } else if ((text.contains("下一首") == true) ||
                   (text.contains("切歌") == true) ||
                   (text.contains("不要这首歌") == true) ||
                   (text.contains("换一首") == true) ||
                   (text.contains("跳过这首歌") == true) ||
                   (text.contains("不唱这首歌") == true) ||
                   (text.contains("下一曲") == true) ||
                   (text.contains("下一个") == true)) {
            // Skip phrases in any position send ToNext.
            return sendControlBroadcast(context, "ToNext");
        } else if ((text.contains("暂停") == true) ||
                   (text.contains("停止播放") == true) ||
                   (text.contains("停止k歌") == true) ||
                   ((text.contains("停止唱") == true) &&
                    (text.length() < 6))) {
            // 停止播放 is caught here, before the later 播放 branch, so it pauses instead of playing.
            // 停止唱 counts only in texts shorter than 6 characters.
            return sendControlBroadcast(context, "Pause");
        } else if (((text.contains("重唱") == true) ||
                    (text.contains("重听") == true) ||
                    (text.contains("重新播放") == true) ||
                    (text.contains("重新唱") == true) ||
                    (text.contains("重新来") == true) ||
                    (text.contains("重来一遍") == true) ||
                    (text.contains("再唱一") == true) ||
                    (text.contains("再来一") == true) ||
                    (text.contains("重来一") == true) ||
                    (text.contains("再听一") == true)) &&
                   ((text.contains("我想唱") == false) &&
                    (text.contains("我要唱") == false)) &&
                   (text.length() < 8)) {
            // Replay needs a replay word, neither 我想唱 nor 我要唱, and fewer than 8 characters. For
            // example, 重新播放 (4 characters) replays, while a sentence of 8 or more characters
            // containing 播放 falls through to the Play branch.
            return sendControlBroadcast(context, "Replay");
        } else if ((text.contains("原唱") == true) ||
                   (text.contains("原音") == true) ||
                   (text.contains("原声") == true)) {
            String keyStr = "";
            // 开 or 启用 selects OriginTrack and 关 or 消 selects Track; with neither, the original
            // track is the default. 开 is tested first, so text with both picks OriginTrack. For
            // example, 关闭原唱 has 关 but no 开 and gives Track.
            if ((text.contains("开") == true) || (text.contains("启用") == true) ||
                (text.contains("开启") == true)) {
                keyStr = "OriginTrack";
            } else if ((text.contains("关") == true) || (text.contains("消") == true)) {
                keyStr = "Track";
            } else {
                keyStr = "OriginTrack";
            }
            return sendControlBroadcast(context, keyStr);
        } else if ((text.contains("伴唱") == true) ||
                   (text.contains("伴奏") == true) ||
                   (text.contains("伴音") == true)) {
            // For accompaniment words the meaning flips: 关 selects OriginTrack and anything else
            // selects Track, so 关掉伴奏 sends OriginTrack.
            String keyStr = "Track";
            if ((text.contains("开") == true) || (text.contains("启用") == true) ||
                (text.contains("开启") == true)) {
                keyStr = "Track";
            } else if ((text.contains("关") == true)) {
                keyStr = "OriginTrack";
            } else {
                keyStr = "Track";
            }
            return sendControlBroadcast(context, keyStr);

        } else if ((text.contains("升一个音调") == true)) {
            // Pitch changes need the whole phrase, such as 升一个音调; a shorter wording does not match
            // these three branches.
            return sendControlBroadcast(context, "UpTone");
        } else if ((text.contains("降一个音调") == true)) {
            return sendControlBroadcast(context, "DownTone");
        } else if ((text.contains("恢复原调") == true)) {
            return sendControlBroadcast(context, "OriginTone");
        } else if ((text.contains("全屏") == true) && (text.contains("退出") == true)) {
            return sendControlBroadcast(context, "ExitFullscreen");
        } else if ((text.contains("全屏") == true)) {
            return sendControlBroadcast(context, "Fullscreen");
        } else if (((text.contains("停止") == true) ||
                    (text.contains("返回") == true) ||
                    (text.contains("结束") == true) ||
                    (text.contains("退出") == true)) &&
                   (text.length() < 6) && (text.contains("停止录音") == false)) {
            // Short stop, back, end or exit texts under 6 characters map to Return. 停止录音 is
            // excluded so that it reaches the StopRec branch below.
            return sendControlBroadcast(context, "Return");
        } else if ((text.contains("上一页") == true) ||
                   (text.contains("前一页") == true) ||
                   (text.contains("前面一页") == true)) {
            // Page phrases map to PrePage and NextPage, and they are checked before the
            // previous-song branch.
            return sendControlBroadcast(context, "PrePage");
        } else if ((text.contains("下一页") == true) ||
                   (text.contains("后一页") == true) ||
                   (text.contains("后面一页") == true)) {
            return sendControlBroadcast(context, "NextPage");
        } else if ((text.contains("开始录音") == true)) {
            // 开始录音 and 停止录音 map to StartRec and StopRec.
            return sendControlBroadcast(context, "StartRec");
        } else if ((text.contains("停止录音") == true)) {
            return sendControlBroadcast(context, "StopRec");
        } else if ((text.contains("麦克风") == true) &&
                   ((text.contains("音量") == true) ||
                    (text.contains("声音") == true) ||
                    (text.contains("声") == true))) {
            // Every microphone-volume text returns true, even when adjustMicVolume finds no up or
            // down word.
            return adjustMicVolume(context, text);
        } else if ((text.contains("上一首") == true) ||
                   (text.contains("上一曲") == true) ||
                   (text.contains("上一个") == true)) {
            return sendControlBroadcast(context, "ToPrevious");
        } else if (((text.contains("快进") == true) ||
                    (text.contains("快退") == true) ||
                    (text.contains("倒退") == true) ||
                    (text.contains("后退") == true) ||
                    (text.contains("前进") == true) ||
                    (text.contains("向前") == true)) &&
                   ((text.contains("分") == true) ||
                    (text.contains("秒") == true) ||
                    (text.contains("小时") == true))) {
            // Seeking by minutes, seconds or hours gets a spoken "not supported" reply and counts
            // as handled.
            String reply = "抱歉,当前页面不支持";
            SystemUtils.sendAudioTextToSynthesizerService(context, reply);
            return true;
        } else if ((text.contains("第")) && (text.contains("首"))) {
            // 第…首 and 第…个 select a list item by the Chinese number found in the text. If no number
            // string is found, the branch returns nothing and control drops through to the song
            // search below.
            String number = BaseUtils.getChineseNumberString(text);
            if (!TextUtils.isEmpty(number)) {
                int index = BaseUtils.chineseToNumber(number);
                sendSelectBroadcast(context, index);
                return true;
            }
        } else if ((text.contains("第")) && (text.contains("个"))) {
            String number = BaseUtils.getChineseNumberString(text);
            if (!TextUtils.isEmpty(number)) {
                int index = BaseUtils.chineseToNumber(number);
                sendSelectBroadcast(context, index);
                return true;
            }
        } else if ((text.contains("播放") == true) ||
                   (text.contains("继续k歌") == true) ||
                   ((text.contains("继续唱") == true) &&
                    (text.length() < 6))) {
            // Any remaining text containing 播放 sends Play. 继续唱 counts only under 6 characters.
            return sendControlBroadcast(context, "Play");
        } else if ((text.contains("我的收藏") == true) ||
                   (text.contains("收藏的歌曲") == true) ||
                   (text.contains("我的歌单") == true) ||
                   (text.contains("我的最爱") == true) ||
                   (text.contains("收藏列表") == true) ||
                   (text.contains("收藏歌单") == true)) {
            // List phrases open the favorites; 收藏这首歌 or 收藏本首歌 in the next branch adds the current
            // song instead.
            return sendControlBroadcast(context, "MyFavorites");
        } else if ((text.contains("收藏这首歌") == true) ||
                   (text.contains("收藏本首歌") == true)) {
            return sendControlBroadcast(context, "AddToFavorites");
        }

        // No keyword matched, so the text is reduced by MusicUtils.stripCommandWords; an empty
        // remainder means the text is not handled.
        command = MusicUtils.stripCommandWords(text);
        if (TextUtils.isEmpty(command)) {
            return false;
        }

        // 以"的歌"结尾时，歌手名字作为搜索文本
        String searchText = command;
        try{
            // When the remainder ends with 的歌, the part before it, after deleteStartWords with 唱
            // and then 听, becomes the singer and the search text. command is cleared, so the song
            // name cannot fall back to it later.
            if (command.endsWith("的歌")) {
                singerName = WordsUtils.deleteEndWords(command, "的歌");
                singerName = WordsUtils.deleteStartWords(singerName, "唱");
                singerName = WordsUtils.deleteStartWords(singerName, "听");
                searchText = singerName;

                command = "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //去除末尾的"的歌"
        songName = WordsUtils.deleteEndWords(searchText, "的歌");
        if (TextUtils.isEmpty(songName)) {
            return false;
        }

        // Without a 的歌 phrase, the singer is looked up in songName through
        // MusicUtils.findSingerName, using this handler's context.
        if (TextUtils.isEmpty(singerName)) {
            singerName = findSingerName(songName);
        }

        //如果歌手名字存在，需要同时删除歌手名字和"的"
        String nameStr = "";
        // With a singer, songName goes through deleteSpecialWordAndBefore first with the name
        // followed by 的, then with the bare name. Without a singer, the stripped command becomes
        // the song name.
        if (!TextUtils.isEmpty(singerName)) {
            nameStr = singerName + "的";
            songName = WordsUtils.deleteSpecialWordAndBefore(songName, nameStr);
            songName = WordsUtils.deleteSpecialWordAndBefore(songName, singerName);
        } else {
            songName = command;
        }

        // The search is sent even when singerName is still empty.
        return sendSearchBroadcast(context, singerName, songName);
    }

    private String findSingerName(String text) {
        return MusicUtils.findSingerName(context, text);
    }

    @Override
    public boolean isExclusive() {
        return false;
    }

    @Override
    public boolean handleText(final String text) {
        // Uses the context stored at construction, not one supplied per call.
        return parseCommand(context,text);
    }
    
    @Override
    public void openApp() {
        MyLog.d(tag, "open music");

        try {
            // getLaunchIntentForPackage returns null when the package has no launch activity. In
            // that case addFlags throws, and the catch speaks the "not added" reply instead of
            // crashing.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ex)
        {
            String reply = "抱歉,该设备未添加语音K歌功能";
            SystemUtils.sendAudioTextToSynthesizerService(context, reply);
            MyLog.d(tag, "open music fail, no music app installed!");
        }
    }
    
    /**
     * Both state and result callbacks are ignored by this handler.
     */
    @Override
    public void onStateChanged(String strState) {

    }
    
    @Override
    public void onResultChanged(String strText) {

    }
    
    @Override
    public void setPackageName(String strName) {
        // Replaces the target package for later broadcasts, launches and install checks;
        // actionName stays unchanged.
        packageName = strName;
    }


}
