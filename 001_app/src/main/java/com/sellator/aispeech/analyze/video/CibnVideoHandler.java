/*
 * Maps a recognized voice command to an action in the CIBN TV app for the VideoController
 * framework. search() hands off to handleCommand, which tries these steps in order: an app-name
 * match that launches the app through prepare(), a fixed set of playback controls that each only
 * toast that they are unsupported, a seek or episode request, and last a keyword search sent
 * straight to the app's search activity. Each handled path returns true. False means the command
 * was empty, the context was null, no seek time was parsed, or the search activity could not be
 * started. packageName is the shared state that every launch and search intent targets.
 */
package com.sellator.aispeech.analyze.video;

import com.sellator.aispeech.analyze.live.utils.AppInstallChecker;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.SystemUtils;
import com.sellator.aispeech.utils.WordsUtils;

public class CibnVideoHandler extends VideoController {
  private String logTag = "CIBNVideo";
  private Context context;
  /**
   * Null until the constructor runs initialize(). setPackageName() may replace it later, which
   * redirects both launching and searching.
   */
  private String packageName = null;

  public CibnVideoHandler(Context ctx) {
    this.context = ctx;
    initialize();
  }

  /**
   * CIBN demo. 
   *
   * @param ctx
   * @param command
   * @return processed will be true .
   */
  private boolean handleCommand(Context ctx, String command) {

    // Returning false here launches and toasts nothing, which leaves the command to the caller.
    if (TextUtils.isEmpty(command) || ctx == null) {
      return false;
    }
    // Checked before the control words, so a command naming the app, such as 打开酷喵影视, launches it
    // rather than being searched. Because this is a substring test, cibn anywhere in the text
    // counts.
    if (command.contains("优酷") || command.contains("cibn") || command.contains("CIBN")
        || command.contains("酷喵影视")) {
      prepare();
      return true;
    }
    // The whole command goes to AppInstallChecker; a true answer is treated the same as naming the
    // app.
    if (AppInstallChecker.isInstalled(this.context, command)) {
      prepare();
      return true;
    }
    // check apis
    if (command.equals("播放") || command.equals("开始播放") || command.equals("继续播放")) {
      // Play, pause, exit and replay need exact equality, so 播放电影 falls through to the search
      // below. Next and previous episode use contains instead.
      showPlayUnsupported();
      return true;
    } else if (command.equals("暂停") || command.equals("暂停播放")) {

      showPauseUnsupported();
      return true;
    } else if (command.contains("下一集")) {

      showNextEpisodeUnsupported();
      return true;
    } else if (command.contains("上一集")) {

      showPrevEpisodeUnsupported();
      return true;
    } else if (command.equals("退出") || command.equals("退出播放")) {

      showExitUnsupported();
      return true;
    } else if (command.equals("重播") || command.equals("重新播放")) {

      showReplayUnsupported();
      return true;
    } else if ((command.contains("快进") || command.contains("快退") || command.contains("倒退")
        || command.contains("后退") || command.contains("前进") || command.contains("向前"))
        && (command.contains("分") || command.contains("秒") || command.contains("小时"))) {
      // A direction word and a time unit must both be present, as in 快退30秒. If handleSeek returns
      // false, handling ends with false and the command is not searched.
      return handleSeek(command);
    } else if (command.contains("播放第")) {
      // handle episode..
      int num = BaseUtils.chineseToNumber(BaseUtils.getChineseNumberString(command));
      // For a command like 播放第三集, the numeral is extracted with getChineseNumberString and
      // converted with chineseToNumber before the toast.
      showEpisodeUnsupported(num);
      return true;
    }

    // check search name by cibn app
    String keyword = command;
    // 我要看电影!..
    keyword = WordsUtils.deleteSpecialWord(keyword, "我要观看");
    // The command is run through deleteSpecialWord once for each of the six request phrases before
    // it is used as the search keyword.
    keyword = WordsUtils.deleteSpecialWord(keyword, "我想观看");
    keyword = WordsUtils.deleteSpecialWord(keyword, "我要看");
    keyword = WordsUtils.deleteSpecialWord(keyword, "我想看");
    // 我要学！
    keyword = WordsUtils.deleteSpecialWord(keyword, "我要学");
    keyword = WordsUtils.deleteSpecialWord(keyword, "我想学");

    try {
      boolean result = false;
      String firstYoukuPackageName = this.packageName;
      try {
        // The keyword is converted with getHanyuPinyinFirstLetter and upper-cased. This key, not
        // the Chinese text, goes into the search URI.
        String key = WordsUtils.getHanyuPinyinFirstLetter(keyword);
        key = key.toUpperCase();
        MyLog.d(logTag, "got keyword:" + keyword + ", " + key);
        Intent intent = new Intent();
        // Names an explicit component inside packageName. If that class is missing, startActivity
        // throws ActivityNotFoundException and the method returns false.
        intent.setClassName(firstYoukuPackageName,
            "com.yunos.tv.yingshi.boutique.bundle.search.SearchActivity");
        intent.setData(Uri.parse("cibntv_yingshi://search?search_type=1&showType=3&keyword=" + key));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_NO_HISTORY);
        ctx.startActivity(intent);
        result = true;
      } catch (ActivityNotFoundException anfe) {
        result = false;
      } catch (Exception e) {
        e.printStackTrace();
        result = false;
      }

      // result is true only when startActivity returned without throwing.
      if (result) {
        return true;
      } else {
        return false;
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  private void initialize() {
    packageName = "com.cibn.tv";
  }

  @Override
  public long getLaunchDelay() {
    return 0;
  }

  @Override
  public String getPackageName() {
    return packageName;
  }

  @Override
  public boolean isLaunchPending() {
    return false;
  }


  @Override
  public void prepare() {
    MyLog.d(logTag, "openVideo");
    launchApp(this.packageName, true);
  }

  @Override
  public void openVideoApp(boolean useIntent) {
    MyLog.d(logTag, "openVideo");
    launchApp(this.packageName, useIntent);
  }

  private void launchApp(String pkgName, boolean useIntent) {
    try {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity. addFlags then throws, and the catch speaks an apology through the
        // synthesizer service instead of letting the exception escape.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    } catch (Exception e) {
        e.printStackTrace();
        SystemUtils.sendAudioTextToSynthesizerService(this.context,
                               "抱歉,未找到CIBN视频.");
        MyLog.d(logTag, "open video app fail, no video app installed!");
    }
  }
  
  @Override
  public boolean search(String pkg, String command) {
    return handleCommand(this.context, command);
  }

  @Override
  public void setLaunchActivity(String query) {

  }

  long delayMs = 1000;
  boolean active = false;

  @Override
  public void setLaunchDelay(long delayMs) {
    this.delayMs = delayMs;
  }

  @Override
  public void setLaunchPending(boolean active) {
    this.active = active;
  }

  @Override
  public void setPackageName(String pkg) {
    this.packageName = pkg;
  }

  public void showPauseUnsupported() {
    SystemUtils.toastShow(this.context, "抱歉, 暂不支持该指令");
  }

  public void showPlayUnsupported() {
    SystemUtils.toastShow(this.context, "抱歉, 暂不支持该指令");
  }

  public void showNextEpisodeUnsupported() {
    SystemUtils.toastShow(this.context, "抱歉, 暂不支持该指令");
  }

  public void showPrevEpisodeUnsupported() {
    SystemUtils.toastShow(this.context, "抱歉, 暂不支持该指令");
  }

  public void showExitUnsupported() {
    SystemUtils.toastShow(this.context, "抱歉, 暂不支持该指令");
  }

  public void showReplayUnsupported() {
    SystemUtils.toastShow(this.context, "抱歉, 暂不支持该指令");
  }

  public void showSeekUnsupported(int status, int seconds) {
    SystemUtils.toastShow(this.context, "抱歉, 暂不支持该指令");
    // 1: forward, 2: backward
  }

  public boolean handleSeek(String command) {
    int status = 1;
    if (command.contains("退") || command.contains("backward")) {
      status = 2;
    }
    // Direction defaults to forward (1). Any 退, as in 快退 or 后退, makes it backward (2). The English
    // checks only matter when handleSeek is called other than from handleCommand.
    int seconds = (int) AppInstallChecker.parseSeekSeconds(command);
    if (seconds > 0) {
      // 到 marks a target position, as in 快进到10分钟, which takes the seek-to toast. Without it the
      // request is a relative jump.
      if (command.contains("到") || command.contains("ward to")) {
        showSeekToUnsupported(seconds);
      } else {
        showSeekUnsupported(status, seconds);
      }
      return true;
    }
    
    // A parsed value of zero or less means no usable time was found.
    return false;
  }

  public void showSeekToUnsupported(int seconds) {
    SystemUtils.toastShow(this.context, "抱歉, 暂不支持该指令");
  }

  public void showEpisodeUnsupported(int episode) {
    SystemUtils.toastShow(this.context, "抱歉, 暂不支持该指令");
  }
}
