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

public class SohuVideoHandler extends VideoController {
  private String logTag = "SohuVideo";
  private Context context;
  /**
   * initialize() assigns this directly without setPackageName, so the field defaults of host and
   * isLite must stay matched to the standard package it sets.
   */
  private String packageName = null;
  private String host = "sohu.tv";
  private boolean isLite = false;

  public SohuVideoHandler(Context ctx) {
    this.context = ctx;
    initialize();
  }

  /**
   * Order matters because findCategory returns the first entry the command contains.
   */
  String[] categories = {"电视剧", "电影", "动漫", "综艺", "少儿", "精选", "纪录片"};

  /**
   * Returns null when no category occurs. Only called after the empty check, so command is
   * non-null here.
   */
  private String findCategory(String command) {
    for (int i = 0; i < categories.length; i++) {
      String category = categories[i];
      if (command.contains(category))
        return category;
    }
    return null;
  }

  private void initialize() {
    packageName = "com.sohuott.tv.vod";
  }

  /**
   * Handles a voice command for the app.
   *
   * @param ctx
   * @param command
   * @return processed will be true .
   */
  private boolean handleCommand(Context ctx, String command) {

    if (TextUtils.isEmpty(command) || ctx == null) {
      return false;
    }
    // endsWith means 打开搜狐视频 matches but 搜狐视频打开 does not.
    if (command.endsWith("搜狐视频") || command.endsWith("悦厅TV")) {
      prepare();
      return true;
    }
    // Asks AppInstallChecker whether the command matches this handler's current package.
    if (AppInstallChecker.matchesPackage(this.context, command, this.packageName)) {
      prepare();
      return true;
    }
    // check apis
    if (command.equals("播放") || command.equals("开始播放") || command.equals("继续播放")) {
      // Exact equality for play, pause, exit and replay; contains for next and previous episode.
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
      // Needs a direction word and a time unit. A false result from handleSeek ends handling
      // without searching.
      return this.handleSeek(command);
    } else if (command.contains("播放第")) {
      // handle episode..
      int num = BaseUtils.chineseToNumber(BaseUtils.getChineseNumberString(command));
      // For a command like 播放第三集, the numeral is extracted with getChineseNumberString and
      // converted with chineseToNumber before the toast.
      this.showEpisodeUnsupported(num);
      return true;
    }

    // search the name in the app
    String keyword = command;
    // 我要看电影!..
    String category = findCategory(command);
    if (!TextUtils.isEmpty(category)) {
      keyword = WordsUtils.deleteSpecialWord(keyword, "我要看");
      keyword = WordsUtils.deleteSpecialWord(keyword, "我想看");
      keyword = WordsUtils.deleteSpecialWord(keyword, "我要观看");
      keyword = WordsUtils.deleteSpecialWord(keyword, "我想观看");
      keyword = WordsUtils.deleteSpecialWord(keyword, "打开");
      // If the deleteSpecialWord removals leave at most four chars, as a bare name like 电影 (2) or
      // 纪录片 (3) would, the request opens a category instead of searching.
      if (keyword.length() <= 4) {
        boolean ok = this.openSohuPage(category);
        // With the standard package openSohuPage returns false and the app is just launched.
        // Either way this branch returns true.
        if (!ok) {
          prepare();
        }
        return true;
      }
    }
    // Without a category the raw command reaches extractKeyword. With a category but a longer
    // remainder, the already stripped keyword does.
    keyword = AppInstallChecker.extractKeyword(keyword);
    MyLog.d(logTag, "keyword," + keyword);
    try {
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);
      intent.setPackage(this.packageName);
      // host comes from setPackageName, so the lite package searches under sohuott.tv. The keyword
      // is placed into the query as is.
      intent.setData(Uri.parse("yt://" + this.host + "/search?search_txt=" + keyword));
      intent.addFlags(
          Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
      this.context.startActivity(intent);
      return true;
    } catch (ActivityNotFoundException anfe) {
    } catch (Exception e) {
      e.printStackTrace();
    }
    // False only when startActivity threw, for example when no activity in the package handles the
    // yt URI.
    return false;
  }

  private boolean openSohuPage(String name) {
    // sohu lite
    if (this.isLite == false) {
      // Only the lite package gets a category page. Returning false makes the caller launch the
      // app instead.
      return false;
    }

    try {
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);
      intent.setPackage(this.packageName);
      // navi_name carries the category string found by findCategory, for example 综艺.
      intent.setData(Uri.parse("yt://" + this.host + "/home?navi_name=" + name));
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
      this.context.startActivity(intent);
      return true;
    } catch (ActivityNotFoundException anfe) {
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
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
        // A missing package yields a null launch intent, so addFlags throws and the catch speaks
        // an apology and logs the failure.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    } catch (Exception e) {
        e.printStackTrace();
        SystemUtils.sendAudioTextToSynthesizerService(this.context,
                              "抱歉,未找到视频软件");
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

  /**
   * pkg must not be null. Only the lite package changes host and sets isLite, and a later call
   * with another package restores both.
   */
  @Override
  public void setPackageName(String pkg) {
    this.packageName = pkg;
    if (pkg.equals("com.sohuott.tv.lite")) {
      host = "sohuott.tv";
      isLite = true;
    } else {
      host = "sohu.tv";
      isLite = false;
    }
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
    // Direction defaults to forward (1). Any 退, as in 快退 or 后退, switches it to backward (2).
    if (command.contains("退") || command.contains("backward")) {
      status = 2;
    }
    int seconds = (int) AppInstallChecker.parseSeekSeconds(command);
    if (seconds > 0) {
      // 到 marks a target position, as in 快进到10分钟, which takes the seek-to toast. Otherwise the
      // request is a relative jump.
      if (command.contains("到") || command.contains("ward to")) {
        showSeekToUnsupported(seconds);
      } else {
        showSeekUnsupported(status, seconds);
      }
      return true;
    }

    // Zero or negative seconds means no usable time was parsed, so the command is left unhandled.
    return false;
  }

  public void showSeekToUnsupported(int seconds) {
    SystemUtils.toastShow(this.context, "抱歉, 暂不支持该指令");
  }

  public void showEpisodeUnsupported(int episode) {
    SystemUtils.toastShow(this.context, "抱歉, 暂不支持该指令");
  }
}
