/*
 * Turns recognized voice text into channel actions for a live TV app, by default the package
 * com.hisilicon.tvui. handleChannelCommand is also reached through openByChannelName, and it tries
 * its cases in a fixed order: install question, open command, next, previous, channel name, then
 * spoken number. Name lookups go through resolveChannelName, which strips command phrases. It then
 * calls findChannelId, which loads an id-to-name map from LingxiController into a static cache
 * shared by all instances, and findChannelByName, which picks the closest match. Switches go to
 * LingxiController's asynchronous call through changeChannel, while next() and previous() send
 * media key events.
 */
package com.android.live;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.sellator.aispeech.analyze.live.utils.AppInstallChecker;
import com.sellator.aispeech.analyze.live.utils.LiveDataInfo;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.SystemUtils;
import com.sellator.aispeech.utils.WordsUtils;
import com.sellator.third.LingxiController;

import java.util.Iterator;
import java.util.Map;

public class LingxiChannelController
  extends ChannelController
{
  // Channel id -> channel name, shared between instances
  private static Map cachedChannelList;
  private String logTag = "LingxiLive";
  /**
   * Target package for isAvailable, open and the install notice; both selectApp and setPackageName
   * replace it.
   */
  private String liveAppPackage = "com.hisilicon.tvui";
  private Context context;
  
  public LingxiChannelController(Context context)
  {
    this.context = context;
    // Clearing the shared static cache means the next name lookup by any instance reloads the
    // channel list from LingxiController.
    cachedChannelList = null;
  }
  
  private void showAlreadyInstalledNotice()
  {
    // Speaks only when the live app is already installed; otherwise nothing is said, yet
    // handleChannelCommand still reports the text as handled.
    if (AppInstallChecker.isAppInstalled(this.context, this.liveAppPackage)) {
      SystemUtils.sendAudioTextToSynthesizerService(this.context, "亲，该软件已安装，不需要再次下载安装！");
    }
  }
  
  @Override
  public void setLiveData(LiveDataInfo info) {}
  
  @Override
  public void selectApp(String packageName)
  {
    // Empty names are ignored here, while setPackageName accepts any value, including null.
    if (TextUtils.isEmpty(packageName)) {
      return;
    }
    this.liveAppPackage = packageName;
  }
  
  @Override
  public void setPackageName(String packageName)
  {
    this.liveAppPackage = packageName;
  }
  
  @Override
  public void next()
  {
    MyLog.i(this.logTag, "nextChannel");
    // Sends a media-next key event through SystemUtils; the voice path in handleChannelCommand
    // does not use this method.
    SystemUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MEDIA_NEXT);
  }
  
  public boolean handleChannelCommand(String text)
  {
    // Returns true when the text was consumed as a channel action, and false so other handlers can
    // try it. Next and previous phrases are tested before the name lookup, so they are never
    // looked up as channel names. A channel name is tried before a spoken number, so text that
    // names a channel switches by id rather than by number.
    if (TextUtils.isEmpty(text)) {
      return false;
    }
    // Needs the word live plus at least one download or install word, English or Chinese, so an
    // install request without live falls through.
    if ((text.contains("live")) && ((text.contains("download")) || (text.contains("install")) || (text.contains("下载")) || (text.contains("安装"))))
    {
      showAlreadyInstalledNotice();
      return true;
    }
    if (AppInstallChecker.isOpenLiveCommand(text))
    {
      open();
      return true;
    }
    if ((text.contains("下一个")) || (text.contains("下一台")) || (text.contains("后一个")) || (text.contains("后一台")) || (text.contains("next channel")))
    {
      // Next/previous from voice go out as key-event command strings, not through
      // next()/previous().
      BaseUtils.sendActionToTVManagerService(this.context, "input keyevent 20 \n");
      SystemUtils.sendAudioFileToSynthesizerService(this.context, "asr.audio.play.changing");
      return true;
    }
    if ((text.contains("上一个")) || (text.contains("上一台")) || (text.contains("前一个")) || (text.contains("前一台")) || (text.contains("previous channel")))
    {
      BaseUtils.sendActionToTVManagerService(this.context, "input keyevent 19 \n");
      SystemUtils.sendAudioFileToSynthesizerService(this.context, "asr.audio.play.changing");
      return true;
    }
    // resolveChannelName yields only numeric ids, or null when no channel name contains the
    // cleaned text.
    String channelId = resolveChannelName(text);
    if (!TextUtils.isEmpty(channelId))
    {
      changeChannel(this.context, channelId, "0", "AISpeech");
      SystemUtils.sendAudioFileToSynthesizerService(this.context, "asr.audio.play.changing");
      return true;
    }
    // Reached only when no channel name matched; the spoken Chinese number is converted to an
    // integer and sent as the channel id.
    String chineseNumberString = BaseUtils.getChineseNumberString(text);
    if (!TextUtils.isEmpty(chineseNumberString))
    {
      // Returning false lets other handlers take numeric phrases that AppInstallChecker excludes.
      if (AppInstallChecker.isExcludedCommand(text)) {
        return false;
      }
      int channelNumber = BaseUtils.chineseToNumber(chineseNumberString);
      changeChannelFromSource(this.context, String.valueOf(channelNumber), "0", "AISpeech");
      SystemUtils.sendAudioFileToSynthesizerService(this.context, "asr.audio.play.changing");
      return true;
    }
    return false;
  }
  
  @Override
  public void previous()
  {
    MyLog.i(this.logTag, "preChannel");
    // Sends a media-previous key event; like next(), it is not used by the voice path.
    SystemUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
  }
  
  @Override
  public void refreshData(boolean active) {}
  
  @Override
  public boolean needsLaunch()
  {
    return false;
  }
  
  private String findChannelId(String channelName)
  {
    try
    {
      // The map is fetched only when the cache is null or empty, so an empty list from
      // LingxiController is fetched again on every lookup. Any exception, including one from
      // getChannelList, yields null, which callers treat as no match.
      Map channels = cachedChannelList;
      if ((channels == null) || (channels.isEmpty()))
      {
        cachedChannelList = LingxiController.getInstance(this.context).getChannelList();
        MyLog.d(this.logTag, "update livelist:" + cachedChannelList);
      }
      String channelId = findChannelByName(cachedChannelList, channelName);
      if (channelId == null) {
        MyLog.d(this.logTag, "got null," + channelName);
      }
      return channelId;
    }
    catch (Exception e)
    {
      return null;
    }
  }
  
  private String resolveChannelName(String text)
  {
    if (TextUtils.isEmpty(text)) {
      return null;
    }
    // Strips request phrases. The three English ones are removed along with everything before them
    // via deleteSpecialWordAndBefore, while the Chinese ones are deleted alone.
    String name = WordsUtils.deleteSpecialWordAndBefore(WordsUtils.deleteSpecialWordAndBefore(WordsUtils.deleteSpecialWordAndBefore(WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(text, "我想看"), "我要看"), "频道"), "跳转到"), "打开"), "切换到"), "电视台"), "switch to "), "turn to "), "want to watch ");
    // Place names containing "台" keep it, except for Guangdong
    if ((!name.contains("烟台")) && (!name.contains("台州")) && (!name.contains("台山")) && (!name.contains("台北")) && (!name.contains("港台")) && (!name.contains("东台"))) {
      name = WordsUtils.deleteSpecialWord(name, "台");
    } else if (name.contains("广东")) {
      name = WordsUtils.deleteSpecialWord(name, "台");
    }
    // Maps 央视 to 中央 and drops 套. For example, 央视五套 becomes 中央五; because it contains 中央 and a
    // Chinese number, it then becomes CCTV followed by that number in digits. Without a number, 中央
    // is simply removed.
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
    String channelId = null;
    try
    {
      channelId = findChannelId(normalized);
    }
    catch (Exception e) {}
    // Only ids accepted by BaseUtils.checkNumString are returned; anything else becomes null.
    return BaseUtils.checkNumString(channelId) ? channelId : null;
  }
  
  @Override
  public long getLaunchDelay()
  {
    // No delay is reported before commands, unlike MiuiChannelController's 1000.
    return 0L;
  }
  
  @Override
  public boolean openByChannelName(String topActivity, String text)
  {
    MyLog.d(this.logTag, "top:" + topActivity + ", " + text);
    return handleChannelCommand(text);
  }
  
  @Override
  public boolean openByNumber(String channelId)
  {
    // The value goes straight to LingxiController as a channel id. changeChannel logs failures
    // instead of throwing, so this returns true regardless.
    changeChannelFromSource(this.context, channelId, "0", "AISpeech");
    return true;
  }
  
  @Override
  public boolean isAvailable()
  {
    // Reflects the current liveAppPackage, so it changes after selectApp or setPackageName.
    return AppInstallChecker.isAppInstalled(this.context, this.liveAppPackage);
  }
  
  private void changeChannel(Context context, String channelId, String timeshift, String source)
  {
    try
    {
      // timeshift and source are only written to the log; LingxiController receives just the id.
      // Exceptions are logged, so callers cannot tell that a switch failed.
      MyLog.i(this.logTag, "channel id:" + channelId + ",timeshift:" + timeshift + ",from:" + source);
      LingxiController.getInstance(this.context).changeChannelAsyn(channelId);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      MyLog.e(this.logTag, MyLog.getStackTraceString(e));
    }
  }
  
  private void changeChannelFromSource(Context context, String channelId, String timeshift, String source)
  {
    changeChannel(context, channelId, timeshift, source);
  }
  
  // Returns the numeric id of the shortest channel name containing the given name
  private String findChannelByName(Map channels, String name)
  {
    String result = null;
    if ((channels != null) && (!channels.isEmpty()) && (!TextUtils.isEmpty(name)))
    {
      // A name made up only of a Chinese number returns null and is left to the numeric path.
      // Otherwise numbers in the name and in each channel name are converted with
      // formatToArabicNumber so they compare alike.
      String chineseNumberString = BaseUtils.getChineseNumberString(name);
      int bestLength = 0;
      boolean hasNumber;
      if (!TextUtils.isEmpty(chineseNumberString))
      {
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
      String bestId;
      try
      {
        // Matching ignores case and spaces in the target, and case, hyphens, underscores and
        // spaces in channel names.
        String target = WordsUtils.deleteSpecialWord(name.toUpperCase(), " ");
        Iterator iterator = channels.keySet().iterator();
        bestId = null;
        while (iterator.hasNext())
        {
          String id = (String)iterator.next();
          try
          {
            String channelName = WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(WordsUtils.deleteSpecialWord(((String)channels.get(id)).toUpperCase(), "-"), "_"), " ");
            if (TextUtils.isEmpty(channelName)) {
              continue;
            }
            if (hasNumber) {
              channelName = BaseUtils.formatToArabicNumber(channelName);
            }
            // A channel is kept when its name contains the target and is strictly shorter than the
            // best so far; bestLength 0 means no match yet. For example, with target CCTV1, CCTV-1
            // 综合 (cleaned to CCTV1综合, 7 chars) is kept first, then replaced by CCTV-1 (CCTV1, 5
            // chars). On equal length, the earlier entry in map iteration order stays.
            if ((!channelName.contains(target)) || ((bestLength != 0) && (bestLength <= channelName.length()))) {
              continue;
            }
            bestLength = channelName.length();
            bestId = id;
          }
          catch (Exception e)
          {
            // A bad entry, such as a null or non-string name, is skipped and the scan goes on.
            e.printStackTrace();
          }
        }
      }
      catch (Exception e)
      {
        bestId = null;
      }
      // The winning key is returned only if it is numeric.
      if (BaseUtils.checkNumString(bestId)) {
        result = bestId;
      }
    }
    return result;
  }
  
  @Override
  public void open()
  {
    try
    {
      // Any exception while getting or starting the launch intent is answered with a spoken
      // apology and a log line.
      Intent intent = this.context.getPackageManager().getLaunchIntentForPackage(this.liveAppPackage);
      this.context.startActivity(intent);
    }
    catch (Exception e)
    {
      SystemUtils.sendAudioTextToSynthesizerService(this.context, "sorry, can not find live tv service");
      MyLog.d(this.logTag, "open live tv failed, no live app installed.");
    }
  }
}
