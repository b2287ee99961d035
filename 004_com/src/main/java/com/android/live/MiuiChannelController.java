/*
 * Turns recognized voice text into commands for the IPTV app in livePackage, by default
 * com.system.miui.cool.iptv. openByChannelName tries, in order, an install question, an open
 * command, next, previous, a channel name, then a spoken number. Channel switches, next and
 * previous are all sent by sendChannelIntent as activity intents aimed at that package, each with
 * a CALL_CHANNEL action and a from extra. Names are matched by lookupEpgId and findChannelEpgId
 * against a JSON channel list in the app cache directory, which is read again on every lookup. A
 * matched channel is then switched by its epgId.
 */
package com.android.live;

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

public class MiuiChannelController
  extends ChannelController
{
  private String logTag = "Xiaoku";
  private final String channelInfoFile;
  /**
   * Target of every intent sent here and of isAvailable; only setPackageName changes it.
   */
  private String livePackage;
  private Context context;
  
  public MiuiChannelController(Context context)
  {
    this.channelInfoFile = "mk_channel_info";
    this.livePackage = "com.system.miui.cool.iptv";
    this.context = context;
  }
  
  private void logInstallRequest()
  {
    // An install request is only logged; no speech is played, unlike in LingxiChannelController.
    MyLog.i(this.logTag, "install openLive");
  }
  
  @Override
  public void setLiveData(LiveDataInfo info) {}
  
  /**
   * Ignored here. Only setPackageName changes the target package.
   */
  @Override
  public void selectApp(String packageName) {}
  
  @Override
  public void setPackageName(String packageName)
  {
    this.livePackage = packageName;
  }
  
  @Override
  public void next()
  {
    MyLog.i(this.logTag, "nextChannel Default");
    try
    {
      // Asks the IPTV app for the next channel. If the intent cannot be started, sendChannelIntent
      // returns false, and that result is ignored here.
      Bundle bundle = new Bundle();
      bundle.putString("from", "Lumora");
      sendChannelIntent(this.context, "com.system.miui.cool.iptv.action.CALL_CHANNEL_NEXT", bundle);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  @Override
  public void open()
  {
    MyLog.i(this.logTag, "openLive Default");
    try
    {
      // An empty package does nothing. A failed launch is logged, with no spoken feedback.
      if (!TextUtils.isEmpty(this.livePackage))
      {
        Intent intent = this.context.getPackageManager().getLaunchIntentForPackage(this.livePackage);
        if (intent == null)
        {
          MyLog.i(this.logTag, "no launch intent for " + this.livePackage);
          return;
        }
        // Android requires NEW_TASK to start an activity from a non-activity context such as a
        // service; BROUGHT_TO_FRONT is set alongside it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        this.context.startActivity(intent);
      }
    }
    catch (Exception e)
    {
      MyLog.i(this.logTag, "openLive failed: " + e);
    }
  }
  
  @Override
  public void previous()
  {
    MyLog.i(this.logTag, "preChannel Default");
    try
    {
      // Same as next() but with the CALL_CHANNEL_PRE action.
      Bundle bundle = new Bundle();
      bundle.putString("from", "Lumora");
      sendChannelIntent(this.context, "com.system.miui.cool.iptv.action.CALL_CHANNEL_PRE", bundle);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  @Override
  public void refreshData(boolean active) {}
  
  @Override
  public boolean isAvailable()
  {
    // Only checks that livePackage is installed, not that it handles the channel actions.
    if (AppInstallChecker.isAppInstalled(this.context, this.livePackage)) {
      return true;
    }
    return false;
  }
  
  @Override
  public boolean needsLaunch()
  {
    return false;
  }
  
  // Searches the cached channel list file for a channel whose name contains the given name
  private String findChannelEpgId(String filePath, String name)
  {
    // The name must already be lowercase, because each channel name is lowercased before the
    // contains check while the name is not; lookupEpgId does this.
    if ((!TextUtils.isEmpty(name)) && (!TextUtils.isEmpty(filePath)))
    {
      MyLog.d(this.logTag, "get channnel id, raw: " + name);
      String chineseNumberString = BaseUtils.getChineseNumberString(name);
      boolean hasNumber;
      if (!TextUtils.isEmpty(chineseNumberString))
      {
        // A name made up only of a Chinese number returns null, leaving it to the numeric fallback
        // in openByChannelName.
        if (chineseNumberString.length() == name.length()) {
          return null;
        }
        name = BaseUtils.formatToArabicNumber(name);
        hasNumber = true;
      }
      else
      {
        hasNumber = false;
      }
      try
      {
        // If the file is missing or unreadable, readChannelFile returns an empty string, the
        // JSONArray constructor throws, and the outer catch turns that into null.
        String json = readChannelFile(filePath);
        JSONArray groups = new JSONArray(json);
        // The file is read as an array of groups, each holding a channels array of objects with
        // channelName and epgId. A JSONException skips the rest of that group but not the other
        // groups.
        for (int i = 0; i < groups.length(); i++) {
          try
          {
            JSONArray channels = groups.getJSONObject(i).getJSONArray("channels");
            for (int j = 0; j < channels.length(); j++)
            {
              JSONObject channel = channels.getJSONObject(j);
              // Only hyphens are removed from channel names, whereas the Lingxi matcher also drops
              // spaces and underscores.
              String channelName = WordsUtils.deleteSpecialWord(channel.getString("channelName"), "-");
              if (!TextUtils.isEmpty(channelName))
              {
                if (hasNumber) {
                  channelName = BaseUtils.formatToArabicNumber(channelName);
                }
                // The first channel in file order whose name contains the target wins, not the
                // shortest match.
                if (channelName.toLowerCase().contains(name)) {
                  return channel.getString("epgId");
                }
              }
            }
          }
          catch (JSONException e)
          {
            e.printStackTrace();
          }
        }
        return null;
      }
      catch (Exception e) {}
    }
    return null;
  }
  
  @Override
  public long getLaunchDelay()
  {
    return 1000L;
  }
  
  @Override
  public boolean openByChannelName(String topActivity, String text)
  {
    MyLog.d(this.logTag, "top:" + topActivity + ", " + text);
    if (TextUtils.isEmpty(text)) {
      return false;
    }
    if ((text.contains("小酷电视")) && ((text.contains("下载")) || (text.contains("安装"))))
    {
      logInstallRequest();
      return true;
    }
    if (AppInstallChecker.isOpenLiveCommand(text))
    {
      // With no launch intent, returning false lets another handler take the open command rather
      // than having open() fail with only a log line.
      if (TextUtils.isEmpty(this.livePackage)
          || this.context.getPackageManager().getLaunchIntentForPackage(this.livePackage) == null)
      {
        MyLog.i(this.logTag, "no launch intent for " + this.livePackage);
        return false;
      }
      open();
      return true;
    }
    if ((text.contains("下一个")) || (text.contains("下一台")) || (text.contains("后一个")) || (text.contains("后一台")))
    {
      next();
      SystemUtils.sendAudioFileToSynthesizerService(this.context, "asr.audio.play.changing");
      return true;
    }
    if ((text.contains("上一个")) || (text.contains("上一台")) || (text.contains("前一个")) || (text.contains("前一台")))
    {
      previous();
      SystemUtils.sendAudioFileToSynthesizerService(this.context, "asr.audio.play.changing");
      return true;
    }
    // A channel name is tried first; a spoken number is only the fallback when no epgId is found.
    String epgId = lookupEpgId(text);
    MyLog.d(this.logTag, "got :" + epgId);
    if (TextUtils.isEmpty(epgId))
    {
      String chineseNumberString = BaseUtils.getChineseNumberString(text);
      if (!TextUtils.isEmpty(chineseNumberString))
      {
        // Returning false leaves numeric phrases that AppInstallChecker excludes to other
        // handlers.
        if (AppInstallChecker.isExcludedCommand(text)) {
          return false;
        }
        String channelNumber = String.valueOf(BaseUtils.chineseToNumber(chineseNumberString));
        changeChannelByNumber(this.context, channelNumber);
        SystemUtils.sendAudioFileToSynthesizerService(this.context, "asr.audio.play.changing");
        return true;
      }
      return false;
    }
    // A name match switches by epgId through the CALL_CHANNEL_BY_ID action.
    changeChannelById(this.context, epgId);
    SystemUtils.sendAudioFileToSynthesizerService(this.context, "asr.audio.play.changing");
    return true;
  }
  
  private String lookupEpgId(String text)
  {
    if (TextUtils.isEmpty(text)) {
      return null;
    }
    // The channel list path is rebuilt and the file read on every call, so changes to the file
    // take effect on the next lookup.
    String cacheDir = this.context.getCacheDir().getAbsolutePath() + File.separator;
    String filePath = cacheDir + "mk_channel_info";
    // Same cleanup as LingxiChannelController.resolveChannelName, except that there are no English
    // phrases and each phrase is deleted alone, without the text before it.
    String name = WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(text, "我想看"), "我要看"), "频道"), "跳转到"), "打开"), "切换到"), "电视台");
    // Place names containing "台" keep it, except for Guangdong
    if ((!name.contains("烟台")) && (!name.contains("台州")) && (!name.contains("台山")) && (!name.contains("台北")) && (!name.contains("港台")) && (!name.contains("东台"))) {
      name = WordsUtils.deleteSpecialWord(name, "台");
    } else if (name.contains("广东")) {
      name = WordsUtils.deleteSpecialWord(name, "台");
    }
    String normalized = WordsUtils.deleteSpecialWord(WordsUtils.replaceSpecialWord(name, "央视", "中央"), "套");
    if (normalized.contains("中央"))
    {
      String chineseNumberString = BaseUtils.getChineseNumberString(normalized);
      if (!TextUtils.isEmpty(chineseNumberString)) {
        normalized = WordsUtils.replaceSpecialWord(WordsUtils.replaceSpecialWord(normalized, "中央", "CCTV"), chineseNumberString, String.valueOf(BaseUtils.chineseToNumber(chineseNumberString)));
      } else {
        normalized = WordsUtils.deleteSpecialWord(normalized, "中央");
      }
    }
    // After AppInstallChecker.normalizeChannelName, the result is lowercased to suit
    // findChannelEpgId's lowercase comparison, so a CCTV prefix from the step above becomes cctv,
    // as it does in the channel names.
    String channelName = AppInstallChecker.normalizeChannelName(normalized);
    try
    {
      return findChannelEpgId(filePath, channelName.toLowerCase());
    }
    catch (Exception e)
    {
      return null;
    }
  }
  
  private String readChannelFile(String filePath)
  {
    // Lines are joined with no separator, which keeps JSON valid because line breaks there are
    // only whitespace. On an IOException, the text read so far is returned, or an empty string if
    // the file could not be opened.
    String content = "";
    BufferedReader reader = null;
    try
    {
      FileInputStream stream = new FileInputStream(filePath);
      InputStreamReader streamReader = new InputStreamReader(stream, "UTF-8");
      reader = new BufferedReader(streamReader);
      while (true)
      {
        String line = reader.readLine();
        if (line == null) {
          break;
        }
        content = content + line;
      }
      reader.close();
      stream.close();
      streamReader.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      // This close covers the path where reading throws before the explicit close calls run.
      if (reader != null) {
        try
        {
          reader.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    return content;
  }
  
  private boolean changeChannelByNumber(Context context, String channelNumber)
  {
    try
    {
      MyLog.d(this.logTag, "channel " + channelNumber);
      Bundle bundle = new Bundle();
      bundle.putString("channel_num", channelNumber);
      bundle.putString("from", "Lumora");
      // Returns whether the intent was started, not whether the app actually switched.
      return sendChannelIntent(context, "com.system.miui.cool.iptv.action.CALL_CHANNEL_BY_NUM", bundle);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }
  }
  
  @Override
  public boolean openByNumber(String channelId)
  {
    return true;
  }
  
  private boolean changeChannelById(Context context, String channelId)
  {
    try
    {
      Bundle bundle = new Bundle();
      // channel_id carries the epgId taken from the channel file.
      bundle.putString("channel_id", channelId);
      bundle.putString("from", "Lumora");
      return sendChannelIntent(context, "com.system.miui.cool.iptv.action.CALL_CHANNEL_BY_ID", bundle);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }
  }
  
  private boolean sendChannelIntent(Context context, String action, Bundle extras)
  {
    try
    {
      Intent intent = new Intent();
      // setPackage limits resolution to the IPTV app. If it has no activity for the action,
      // startActivity throws and false is returned.
      intent.setPackage(this.livePackage);
      intent.setAction(action);
      intent.putExtras(extras);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
      context.startActivity(intent);
      return true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }
  }
}
