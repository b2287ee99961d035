/*
 * Routes voice commands to a video app whose package defaults to com.bcy.tv. search() passes the
 * caller's package and the command to dispatchCommand. dispatchCommand launches the app when the
 * package differs or AppInstallChecker matches the command, and toasts for unsupported playback
 * controls and episode requests. A seek request with a parsed time also gets a toast; one without
 * a parsed time returns false. Any other command has request phrases stripped and goes through
 * handleSearchQuery to playOrSearch. playOrSearch tries two AppInstallChecker matchers in turn: on
 * success it records the package, and on failure it clears the package's cache and removes it from
 * VideoControllerManager's recent list.
 */
package com.sellator.aispeech.analyze.video;

import com.sellator.aispeech.analyze.live.utils.AppInstallChecker;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.SystemUtils;
import com.sellator.aispeech.utils.WordsUtils;

public class ShenmaVideoHandler extends VideoController {
  private String logTag = "ShenmaVideo";
  private Context context;
  private String packageName = "com.bcy.tv";

  private String searchAction = "android.content.movie.search.Action";

  public ShenmaVideoHandler(Context ctx) {
    this.context = ctx;
    initialize();
  }

  /**
   * Handles a voice command for the app.
   *
   * @param ctx
   * @param pkg
   * @param command
   * @return processed will be true .
   */
  private boolean dispatchCommand(Context ctx, String pkg, String command) {

    if (TextUtils.isEmpty(command) || ctx == null) {
      return false;
    }
    // Any non-empty pkg other than this handler's own still launches this handler's app via
    // prepare(). An empty or matching pkg continues to the checks below.
    if (!TextUtils.isEmpty(pkg) && !pkg.equals(this.packageName)) {
      prepare();
      return true;
    }
    // The whole command goes to AppInstallChecker; a true answer launches the app like a package
    // mismatch does.
    if (AppInstallChecker.isInstalled(this.context, command)) {
      prepare();
      return true;
    }

    // check apis
    if (command.equals("播放") || command.equals("开始播放") || command.equals("继续播放")) {
      // Play, pause, exit and replay need exact equality, so 播放电影 falls through to the title
      // search. Next and previous episode use contains instead.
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
      // Needs both a direction word and a time unit. A false result from handleSeek ends handling
      // here without searching.
      return this.handleSeek(command);
    } else if (command.contains("播放第")) {
      // handle episode..
      int num = BaseUtils.chineseToNumber(BaseUtils.getChineseNumberString(command));
      // For a command like 播放第三集, the numeral is extracted with getChineseNumberString and
      // converted with chineseToNumber before the toast.
      showEpisodeUnsupported(num);
      return true;
    }

    // search the name in the app
    String keyword = command;
    // 我要看电影!..
    keyword = WordsUtils.deleteSpecialWord(keyword, "我要观看");
    keyword = WordsUtils.deleteSpecialWord(keyword, "我想观看");
    keyword = WordsUtils.deleteSpecialWord(keyword, "我要看");
    keyword = WordsUtils.deleteSpecialWord(keyword, "我想看");
    // 我要学！
    keyword = WordsUtils.deleteSpecialWord(keyword, "我要学");
    keyword = WordsUtils.deleteSpecialWord(keyword, "我想学");
    // The command, after deleteSpecialWord has run once per request phrase, becomes the query for
    // the app match.
    return handleSearchQuery(this.context, keyword);

  }

  private boolean handleSearchQuery(Context ctx, String query) {
    String tmp = WordsUtils.deleteSpecialWordAndBefore(query, "电影");
    tmp = WordsUtils.deleteSpecialWordAndBefore(tmp, "电视剧");
    // If the two deleteSpecialWordAndBefore calls leave an empty string, the unchanged query is
    // used so matching never runs on empty text.
    query = TextUtils.isEmpty(tmp) ? query : tmp;
    boolean result = playOrSearch(query);
    if (result) {
      return true;
    }
    return false;
  }

  private void initialize() {
  }

  @Override
  public long getLaunchDelay() {
    // Fixed at 3000 ms for this app, whatever setLaunchDelay stored.
    return 3000;
  }

  @Override
  public String getPackageName() {
    return packageName;
  }

  @Override
  public boolean isLaunchPending() {
    return false;
  }

  private boolean playOrSearch(String query) {
    boolean played = false;
    // The first matcher is tried before the name-based one. The first success records the package
    // with the value 2 and returns true.
    played = AppInstallChecker.tryMatchApp(this.context, packageName, query);
    if (played) {
      AppInstallChecker.recordApp(context, packageName, 2);
      return true;
    }

    played = AppInstallChecker.tryMatchAppByName(this.context, packageName, query);
    if (played) {
      AppInstallChecker.recordApp(context, packageName, 2);
      return true;
    }

    // Reached only when both matchers fail. The cache for the package is cleared and the package
    // is removed from the manager's recent list before returning false.
    AppInstallChecker.clearCache(this.context, packageName);
    VideoControllerManager.getInstance(this.context).removeRecent(packageName);
    // not played.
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
        // A null launch intent, when the package is missing, makes addFlags throw. Here the
        // failure is only logged, with no spoken message.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    } catch (Exception e) {
        e.printStackTrace();
        MyLog.d(logTag, "open video app fail, no video app installed!");
    }
  }

  @Override
  public boolean search(String pkg, String command) {
    return dispatchCommand(this.context, pkg, command);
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

    // Zero or negative seconds means no usable time was parsed.
    return false;
  }

  public void showSeekToUnsupported(int seconds) {
    SystemUtils.toastShow(this.context, "抱歉, 暂不支持该指令");
  }

  public void showEpisodeUnsupported(int episode) {
    SystemUtils.toastShow(this.context, "抱歉, 暂不支持该指令");
  }
}
