/*
 * Turns recognised speech text into TV actions for one fixed customer id: switching sources and
 * channels through AidlController, injecting media, channel and page keys, changing volume, and
 * launching apps, settings screens, a browser or a store page. getInstance creates the single
 * instance. setCustomerId must receive the matching id before init, because init and several
 * public entry points do nothing, or return false or null, while valid is false. init records
 * whether the com.android.vending package is installed, registers the customer id with
 * AidlController, starts a background fetch of the channel and source maps, and loads a JSON
 * config whose per-key app lists drive openByKeyword and the settings launchers. executeRawAsr is
 * the main dispatcher; it tries its phrase rules in a fixed order and stops at the first match.
 */
package com.sellator.third;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.SystemUtils;
import com.sellator.aispeech.utils.WordsUtils;

import app.tvmanager.AidlController;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LingxiController {

  /**
   * Raw Android key codes for channel up, channel down and the info screen, injected through
   * SystemUtils.requireKeyActionDefault by executeRawAsr.
   */
  public static final int KEYCODE_CHANNEL_UP = 166;
  public static final int KEYCODE_CHANNEL_DOWN = 167;
  public static final int KEYCODE_INFO = 165;

  public static final String APP_THIRD_LINGXI = "com.hisilicon.tvui";
  /**
   * setCustomerId sets valid only for this exact id, and every AidlController call in this class
   * passes it.
   */
  public static final String LINGXI_CUSTOMER_ID = "080209";
  private static LingxiController instance = null;
  /**
   * Maps a source id, kept as a string and parsed with BaseUtils.parseString2Int, to its display
   * label. updateAll's background thread replaces it, so it stays null until the first fetch
   * finishes, and selectSource returns false until then.
   */
  Map sourceList;
  /**
   * Filled by the same background fetch as sourceList; only getChannelList reads it.
   */
  Map channelList;
  private String tvPackage;
  private String androidAppUrl;
  /**
   * Starts false; only setCustomerId sets it to true, and nothing resets it.
   */
  private boolean valid;
  /**
   * Set by init; openByKeyword skips config entries whose supportGms flag does not match it.
   */
  private boolean hasPlayStore;
  private Context context;
  /**
   * Maps a config key to the JSON text of its array. loadConfig fills it, and every lookup parses
   * the text again.
   */
  Map configMap;
  private static String configPath = "/atv/etc/lx_voice.json";


  private LingxiController(Context context) {
    this.context = context;
    valid = false;
    hasPlayStore = false;
    tvPackage = APP_THIRD_LINGXI;
    configMap = new HashMap();
  }

  /**
   * Joins all lines with no separator, so line breaks are dropped, which JSON tolerates. On any
   * IOException, including a missing file, it logs and returns what was read so far, usually "".
   * That empty result makes the JSONObject parse in loadConfig throw.
   */
  private String readFile(String filePath) {
    String str = "";
    InputStream instream = null;
    InputStreamReader inputreader = null;
    BufferedReader buffreader = null;
    try {

      instream = new FileInputStream(filePath);
      inputreader = new InputStreamReader(instream, "UTF-8");
      buffreader = new BufferedReader(inputreader);
      String line = "";
      // 分行读取
      while ((line = buffreader.readLine()) != null) {
        str += line;
      }

      buffreader.close();
      instream.close();
      inputreader.close();

    } catch (IOException e) {
      MyLog.d("LxController", "read file error!");
    } finally {
      if (buffreader != null) {
        try {
          buffreader.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return str;
  }

  /**
   * Expects a top-level object whose every value is an array, for example {"WIFI":[{...}]}. The
   * map is cleared first, so a failure partway keeps only the keys stored before the bad one. A
   * missing or empty file leaves the map empty, and callers then fall back to hard-coded screens
   * or return false.
   */
  private void loadConfig() {
    try {
      configMap.clear();
      String json = readFile(configPath);
      JSONObject rootJson = new JSONObject(json);
      String key = null;
      JSONArray arr;
      Iterator iterator = rootJson.keys();
      MyLog.d("LxController", "got keys," + iterator.toString());
      while (iterator.hasNext()) {
        key = (String)iterator.next();
        arr = rootJson.getJSONArray(key);
        configMap.put(key, arr.toString());
        MyLog.d("LxController", "got," + key + "," + rootJson.toString());
      }
    } catch (Exception e) {
      MyLog.e("LxController", "load lx_voice error!");
    }
  }
  /**
   * One shared Runnable reused for every source change. changeSourceAsyn stores the id in it and
   * then starts a new Thread on it, so the AIDL call runs off the caller's thread.
   */
  private SourceTask sourceTask = new SourceTask() {
    int sourceId;

    @Override
    public void setSourceId(int i) {
      this.sourceId = i;
    }

    @Override
    public void run() {
      try {
        // Any failure of the AIDL call is only printed; the caller has already returned and gets
        // no result.
        AidlController.getInstance(context).changeSource(LINGXI_CUSTOMER_ID, this.sourceId);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  /**
   * A Runnable with a setter, so a single task object can carry its argument into the thread that
   * runs it.
   */
  private interface ChannelTask extends Runnable {
    void setChannelName(String str);
  }

  private interface SourceTask extends Runnable {
    void setSourceId(int i);
  }

  /**
   * Drops the request silently while valid is false. Otherwise it hands the id to the shared
   * sourceTask on a fresh thread.
   */
  private void changeSourceAsyn(int i) {
    if (valid) {
      MyLog.d("LxController", "changeSourceAsyn," + i);
      if (!valid) {
        MyLog.d("LxController", "changeSourceAsyn, invalid");
        return;
      }
      try {
        this.sourceTask.setSourceId(i);
        new Thread(this.sourceTask).start();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * The channel counterpart of sourceTask, filled and started by changeChannelAsyn.
   */
  private ChannelTask channelTask = new ChannelTask() {
    String channelName;

    @Override
    public void setChannelName(String str) {
      this.channelName = str;
    }

    @Override
    public void run() {
      try {
        AidlController.getInstance(context).changeChannel(LINGXI_CUSTOMER_ID, this.channelName);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  /**
   * Action 1 (mute), 3 and 4 become injected volume keys and return true, so setVolume skips its
   * AudioManager path; every other action returns false. For action 1 it also returns true when
   * the stream is already at 0, and then no key is sent; otherwise it sends one mute key press.
   */
  private boolean handleVolumeKey(int type, int action) {
    MyLog.d("LxController", "volume virtual key");
    switch (action) {
      case 1:
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getStreamVolume(type) == 0.0f) {
          MyLog.i("LxController", "already on mute mode, ignore.");
          return true;
        }

        if (audioManager.getStreamVolume(type) > 0) {
          SystemUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_VOLUME_MUTE);
          return true;
        }
        return true;
      case 3:
        SystemUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_VOLUME_UP);
        return true;
      case 4:
        SystemUtils.requireKeyActionDefault(context, KeyEvent.KEYCODE_VOLUME_DOWN);
        return true;
      default:
        break;
    }

    return false;
  }

  /**
   * Returns the result of BaseUtils.openAppPure and turns any exception into false.
   */
  private boolean openApp(String packageName, String tag) {
    Context context = this.context;
    try {
      return BaseUtils.openAppPure(context, packageName, null);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return false;
  }

  /**
   * Walks the SETTING config entries in order and launches the first one that has launchSuccess
   * true and an installed package; supportGms is not checked here. If no entry launches, or the
   * config is missing or malformed (those exceptions are swallowed), it falls through to the fixed
   * settings activity.
   */
  private void openSystemSettings() {
    MyLog.d("LxController", "open system settings");
    try {

      if (configMap.containsKey("SETTING")) {
        String json_array = (String) configMap.get("SETTING");
        JSONArray jsonArray = new JSONArray(json_array);
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject element = jsonArray.getJSONObject(i);
          if (!element.getBoolean("launchSuccess")) {
            continue;
          }

          String data = element.getString("PackageName");
          if (BaseUtils.checkPackageInstalled(context, data)) {
            MyLog.d("LxController", "open " + data);
            BaseUtils.openAppPure(context, data, null);
            return;
          }
        }
      }
    } catch (Exception e) {
    }

    // Fallback target; if it cannot be started, the exception is ignored and the call simply does
    // nothing.
    ComponentName localComponentName = new ComponentName("com.smart.setting", "com.smart.setting.SettingActivity");
    Intent localIntent = new Intent();
    localIntent.setComponent(localComponentName);
    localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    try {
      context.startActivity(localIntent);
    } catch (Exception e) {
    }
  }

  /**
   * Lazy singleton guarded by the class lock. The context from the first call is kept for the life
   * of the instance, and later context arguments are ignored.
   */
  public static LingxiController getInstance(Context context) {
    synchronized (LingxiController.class) {
      if (instance == null) {
        instance = new LingxiController(context);
      }
      return instance;
    }
  }

  /**
   * Starts a fixed browser activity and passes the address in the "url" extra. Only a missing
   * activity is caught, and the caller receives no failure signal.
   */
  private void openBrowser(String url) {
    MyLog.d("LxController", "url " + url);
    ComponentName localComponentName = new ComponentName("com.netrange.chromium", "com.netrange.chromium.MainActivity");
    Intent localIntent = new Intent("android.intent.action.MAIN");
    localIntent.addCategory("android.intent.category.LAUNCHER");
    localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    localIntent.setComponent(localComponentName);
    localIntent.putExtra("url",  url);
    try {
      this.context.startActivity(localIntent);
    } catch (ActivityNotFoundException localActivityNotFoundException) {
      MyLog.d("LxController", "StartNetrangeActivity Failed!");
      localActivityNotFoundException.printStackTrace();
    }
  }

  /**
   * Uses the same lookup as openSystemSettings, but on the WIFI key and with a fixed Wi-Fi
   * activity as fallback. Every Wi-Fi phrase in executeRawAsr, including the turn-off ones, ends
   * here, so the screen opens and the radio state is left unchanged.
   */
  private void openWifiSettings() {
    MyLog.d("LxController", "open wifi setting");
    try {

      if (configMap.containsKey("WIFI")) {
        String json_array = (String) configMap.get("WIFI");
        JSONArray jsonArray = new JSONArray(json_array);
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject element = jsonArray.getJSONObject(i);
          if (!element.getBoolean("launchSuccess")) {
            continue;
          }

          String data = element.getString("PackageName");
          if (BaseUtils.checkPackageInstalled(context, data)) {
            MyLog.d("LxController", "open " + data);
            BaseUtils.openAppPure(context, data, null);
            return;
          }
        }
      }
    } catch (Exception e) {
    }

    ComponentName localComponentName = new ComponentName("com.smart.setting", "com.smart.setting.fragment.net.wifi.WifiActivity");
    Intent localIntent = new Intent();
    localIntent.setComponent(localComponentName);
    localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    try {
      context.startActivity(localIntent);
    } catch (Exception e) {
    }
  }

  /**
   * Runs two passes over the array stored under keyword. The first pass opens an installed app
   * from the entries marked launchSuccess true. Only if none is installed does the second pass
   * take the first eligible entry marked false and open its web page or store page instead.
   * Returns false when the key is absent, nothing is eligible, or anything throws.
   */
  private boolean openByKeyword(String keyword) {
    Context context = this.context;
    try {
      if (configMap.containsKey(keyword)) {
        String json_array = (String) configMap.get(keyword);
        JSONArray jsonArray = new JSONArray(json_array);
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject element = jsonArray.getJSONObject(i);
          if (!element.getBoolean("launchSuccess")) {
            continue;
          }

          // An entry with supportGms true is used only when hasPlayStore is true, an entry with
          // false only when hasPlayStore is false, and an entry without the key in either case.
          if (element.has("supportGms")) {
            boolean supportGms = element.getBoolean("supportGms");

            if (supportGms && !hasPlayStore){
              continue;
            }

            if (!supportGms && hasPlayStore) {
              continue;
            }
          }
          String data = element.getString("PackageName");
          MyLog.d("LxController", keyword + "," + data);
          if (BaseUtils.checkPackageInstalled(context, data)) {
            // An explicit MainActivity is tried first. If starting it throws, control falls
            // through to openAppPure for the same package, and true is returned whatever that call
            // yields.
            try {

              // try start activity if activity exists.
              if (element.has("MainActivity")) {
                String activity = element.getString("MainActivity");
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ComponentName comp = new ComponentName(data, activity);
                intent.setComponent(comp);
                context.startActivity(intent);
                return true;
              }
            } catch (Exception e2) {
              MyLog.d("LxController", "launch error:" + data);
            }

            BaseUtils.openAppPure(context, data, null);
            return true;
          }
        }

        // Reached only when no launchable entry was installed. The same supportGms filter applies,
        // and the first entry that passes decides the outcome, because both branches below return
        // true.
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject element2 = jsonArray.getJSONObject(i);
          if (element2.getBoolean("launchSuccess")) {
            continue;
          }

          if (element2.has("supportGms")) {
            boolean supportGms = element2.getBoolean("supportGms");

            if (supportGms && !hasPlayStore){
              continue;
            }

            if (!supportGms && hasPlayStore) {
              continue;
            }
          }
          String url = "";
          if (element2.has("Url")) {
            url = element2.getString("Url");
          }

          String data = element2.getString("PackageName");
          // A browser entry opens its Url field, which defaults to "" when the field is absent.
          if (!TextUtils.isEmpty(data) && data.equals("com.netrange.chromium")) {
            openBrowser(url);
            return true;
          }

          data = element2.getString("Data");
          MyLog.d("LxController", "got data " + data);
          Intent localIntent = new Intent("android.intent.action.VIEW");
          localIntent.setData(Uri.parse("market://details?id=" + data));
          localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
          localIntent.setPackage("zeasn.open.technical.tv.store");
          context.startActivity(localIntent);
          return true;
        }
      }
    } catch (Exception e) {
      // Reached when launchSuccess, PackageName or Data is missing, the JSON is bad or a start
      // fails; all of these yield false.
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Checks fixed phrase groups for five apps and opens the first group that matches. Because &&
   * binds tighter than ||, a group matches on an open/turnon word plus an app word, on an exact
   * bare name (optionally with a trailing period), or on a Chinese open word plus an app word. For
   * example, "webbrowser." equals a phrase in the second group.
   */
  private boolean openAppByName(String raw) {
    if ((raw.contains("open") || raw.contains("turnon")) && (raw.contains("filemanager")
        || raw.contains("filebrowser"))
        || raw.equals("filebrowser")
        || raw.equals("esfilebrowser")
        || raw.equals("filemanager")
        || raw.equals("filebrowser.")
        || raw.equals("esfilebrowser.")
        || raw.equals("filemanager.")
        || (raw.contains("打开") && raw.contains("文件管理"))
        || (raw.contains("打开") && raw.contains("文件浏览器"))) {
      return openApp("com.android.filemanager", "File manager");
    }
    if ((raw.contains("open") || raw.contains("turnon")) && (raw.contains("chrome")
        || raw.contains("webbrowser"))
        || raw.equals("chrome")
        || raw.equals("webbrowser")
        || raw.equals("chrome.")
        || raw.equals("webbrowser.")
        || (raw.contains("打开") && raw.contains("浏览器"))) {
      return openApp("com.android.chrome", "Chrome");
    }

    // In this group only the English form needs an open word; the Chinese phrase matches on its
    // own.
    if ((raw.contains("open") || raw.contains("turnon")) && raw.contains("screenprojection")
        || raw.equals("screenprojection")
        || raw.equals("screenprojection.")
        || raw.contains("无线投屏")) {
      return openApp("com.hisilicon.miracast", "miracast");
    }

    // This group has no open/turnon form. Only the exact phrases or the Chinese phrase match, and
    // "open app store" matches because the caller keeps spaces.
    if (raw.equals("apkinstall")
        || raw.equals("apkinstall.")
        || raw.equals("open app store")
        || raw.contains("应用安装")) {
      return openApp("zeasn.open.technical.tv.store", "app strore");
    }

    if ((raw.contains("open") || raw.contains("turnon"))
        && (raw.contains("wps") || raw.contains("office"))
        || raw.equals("wps")
        || raw.equals("office")
        || raw.equals("wpsoffice")
        || raw.equals("wps.")
        || raw.equals("office.")
        || raw.equals("wpsoffice.")
        || (raw.contains("打开") && raw.contains("wps"))
        || (raw.contains("打开") && raw.contains("办公软件"))) {
      return openApp("cn.wps.moffice_eng", "WPS Office");
    }

    return false;
  }

  /**
   * Matches spoken text against the labels in sourceList by suffix, after both sides are
   * lowercased and have spaces and hyphens stripped. A match starts an asynchronous source change
   * for the parsed id.
   */
  private boolean selectSource(String text) {

    if (this.sourceList == null || this.sourceList.isEmpty()) {
      return false;
    }
    MyLog.d("LxController", "setSignal," + text);

    // Number words are turned into digits only when a space precedes them, so "hdmi two" can match
    // a label such as "HDMI 2" once both sides lose their spaces.
    String raw = WordsUtils.replaceSpecialWord(text, " one", " 1");
    raw = WordsUtils.replaceSpecialWord(raw, " two", " 2");
    raw = WordsUtils.replaceSpecialWord(raw, " three", " 3");
    raw = WordsUtils.replaceSpecialWord(raw, " four", " 4");
    raw = WordsUtils.deleteSpecialWord(raw, " ");
    raw = WordsUtils.deleteSpecialWord(raw, "-");

    Iterator localIterator = this.sourceList.keySet().iterator();

    while (localIterator.hasNext()) {
      String str1 = (String)localIterator.next();
      // An exception from one entry, such as a null label, is swallowed and the loop moves on to
      // the next entry.
      try {
        String signal = (String)this.sourceList.get(str1);
        MyLog.d("LxController", "signal," + signal);

        String val = WordsUtils.deleteSpecialWord(signal.toLowerCase(), " ");
        val = WordsUtils.deleteSpecialWord(val, "-");

        // Suffix matching tolerates leading words: "settohdmi2" ends with "hdmi2", the normalised
        // form of "HDMI-2".
        if (raw.endsWith(val)) {
          changeSourceAsyn(BaseUtils.parseString2Int(str1));
          return true;
        }

        // A bare port name defaults to port 1: "switchtohdmi" does not end with "hdmi1", becomes
        // "switchtohdmi1", and then matches. The appended 1 stays on raw for every later entry in
        // the loop.
        if ((raw.endsWith("hdmi")) || (raw.endsWith("av"))) {
          raw = raw + "1";
          if (raw.endsWith(val)) {
            changeSourceAsyn(BaseUtils.parseString2Int(str1));
            return true;
          }
        }
      } catch (Exception e) {
      }
    }

    return false;
  }
  /**
   * Public channel counterpart of changeSourceAsyn; it does nothing while valid is false and
   * otherwise runs the shared channelTask on a new thread.
   */
  public void changeChannelAsyn(String channel) {
    if (valid) {
      MyLog.d("LxController", "changeChannelAsyn," + channel);
      if (!valid) {
        MyLog.d("LxController", "changeChannelAsyn, invalid");
        return;
      }
      try {
        this.channelTask.setChannelName(channel);
        new Thread(this.channelTask).start();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * This helper and the similar download helpers below each return the result of openByKeyword for
   * one fixed config key. That means opening the installed app, a web page or a store page,
   * depending on the config.
   */
  public boolean downloadAmazonPrimeVideo() {
    boolean result = false;
    try {
      result = openByKeyword("PRIME VIDEO");
    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }

  /**
   * Lowercases the text and strips spaces, then checks app names in a fixed order, so the first
   * rule that matches decides. The two rules near the end need both of their words somewhere in
   * the text.
   */
  public boolean downloadApp(String raw) {

    if (!valid) {
      return false;
    }
    MyLog.d("LxController", "download," + raw);
    String vent = WordsUtils.deleteSpecialWord(raw.toLowerCase(), " ");
    if (vent.contains("wetv") || vent.contains("腾讯视频")) {
      return downloadWeTV();
    }

    String raw_vent2 = vent;
    if (raw_vent2.contains("mangotv") || raw_vent2.contains("芒果tv")) {
      return downloadMangoTV();
    }

    if (vent.contains("youtube")) {
      downloadYoutube();
      return true;
    }

    if (vent.contains("netflix") || vent.contains("网飞") || vent.contains("奈飞")) {
      return downloadNetflix();
    }

    if (vent.contains("disney")) {
      return downloadDisney();
    }

    if (vent.contains("amazon") && vent.contains("video")) {
      return downloadAmazonPrimeVideo();
    }

    if (vent.contains("prime") && vent.contains("video")) {
      return downloadAmazonPrimeVideo();
    }

    if (vent.contains("spotify")) {
      return downloadSpotify();
    }

    return false;
  }

  public boolean downloadDisney() {
    boolean result = false;
    try {
      result = openByKeyword("DISNEY");
    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }

  public boolean downloadMangoTV() {
    return false;
  }

  public boolean downloadNetflix() {
    boolean result = false;
    try {
      result = openByKeyword("NETFLIX");
    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }

  public boolean downloadSpotify() {
    boolean result = false;
    try {
      result = openByKeyword("SPOTIFY");
    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }

  public boolean downloadWeTV() {
    return false;
  }

  public boolean downloadYoutube() {
    boolean result = false;
    try {
      result = openByKeyword("YOUTUBE");
    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }

  /**
   * Returns false at once while valid is false. Otherwise the rules run in order: app names, Wi-Fi
   * phrases, exact channel, page and media phrases, the info screen, source selection and finally
   * settings. The first rule that matches returns, and true means the phrase was handled here.
   */
  public boolean executeRawAsr(String raw) {
    if (!valid) {
      return false;
    }

    MyLog.d("LxController", "raw:" + raw);

    try {

      // Hyphens are removed but spaces are kept, so the exact English phrases below, such as "next
      // channel", must keep their spaces.
      String vent = WordsUtils.deleteSpecialWord(raw.toLowerCase(), "-");
      if (openAppByName(vent)) return true;

      // Any text containing the Chinese open or settings word together with a Wi-Fi word opens the
      // Wi-Fi screen, before the English rules are tried.
      if (( vent.contains("开") && (vent.contains("wifi") || vent.contains("无线网络") ) )
          || ( vent.contains("设置") && (vent.contains("wifi") || vent.contains("无线网络")))) {
        openWifiSettings();
        MyLog.d("LxController", "open wifi");
        return true;
      }


      if ((vent.contains("close") || vent.contains("disable") || vent.contains("turn off") || vent.contains("switch off")) && vent.contains("wifi")) {
        openWifiSettings();
        MyLog.d("LxController", "close wifi");
        return true;
      }

      if ((vent.contains("open") || vent.contains("enable") || vent.contains("turn on") || vent.contains("switch on")) && vent.contains("wifi")) {
        openWifiSettings();
        MyLog.d("LxController", "open wifi");
        return true;
      }


      if (vent.contains("关") && (vent.contains("wifi") || vent.contains("无线网络"))) {
        openWifiSettings();
        MyLog.d("LxController", "close wifi");
        return true;
      }

      // Channel phrases must match exactly; "previous channel" injects the channel-down key.
      if (vent.equals("previous channel")) {
        MyLog.d("LxController", "Previous channel");
        SystemUtils.requireKeyActionDefault(this.context, KEYCODE_CHANNEL_DOWN);
        return true;
      }

      if (vent.equals("next channel")) {
        MyLog.d("LxController", "Next channel");
        SystemUtils.requireKeyActionDefault(this.context, KEYCODE_CHANNEL_UP);
        return true;
      }

      // Order matters: exact "previous page" is handled here as the page-up key. The later rule
      // using contains only catches longer text such as "go to previous page", which gets the
      // media-previous key.
      if (vent.contains("上一页") || vent.equals("previous page") || vent.equals("page up")) {
        MyLog.d("LxController", "Previous Page");
        SystemUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_PAGE_UP);
        return true;
      }

      if (vent.contains("下一页") || vent.equals("next page") || vent.equals("page down")) {
        MyLog.d("LxController", "Next Page");
        SystemUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_PAGE_DOWN);
        return true;
      }


      if (vent.contains("previous page") || vent.equals("previous.") || vent.equals("previous")) {
        MyLog.d("LxController", "Previous Page");
        SystemUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        return true;
      }

      // Bare "next" and "continue", with or without a trailing period, skip to the next media
      // item. These are exact matches, so "next channel" was already handled above.
      if (vent.contains("next page") || vent.equals("next.") || vent.equals("continue.") || vent.equals("next") || vent.equals("continue")) {
        MyLog.d("LxController", "Next action");
        SystemUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MEDIA_NEXT);
        return true;
      }

      if (vent.equals("pause")) {
        MyLog.d("LxController", "pause action");
        SystemUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MEDIA_PAUSE);
        return true;
      }

      if (vent.equals("play")) {
        MyLog.d("LxController", "play action");
        SystemUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MEDIA_PLAY);
        return true;
      }

      if (vent.equals("stop")) {
        MyLog.d("LxController", "stop action");
        SystemUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MEDIA_STOP);
        return true;
      }

      if (vent.equals("resume")) {
        MyLog.d("LxController", "resume action");
        SystemUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MEDIA_PLAY);
        return true;
      }

      if (vent.equals("fast forward")) {
        MyLog.d("LxController", "fast forward action");
        SystemUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        return true;
      }

      if (vent.equals("fast rewind")) {
        MyLog.d("LxController", "fast rewind action");
        SystemUtils.requireKeyActionDefault(this.context, KeyEvent.KEYCODE_MEDIA_REWIND);
        return true;
      }


      if (vent.contains("show tv info")) {
        MyLog.d("LxController", "show tv info");
        SystemUtils.requireKeyActionDefault(this.context, KEYCODE_INFO);
        return true;
      }

      // Source selection comes before the settings rule, so "open android settings" goes to
      // selectSource. Its result is returned directly, and no later rule runs even when no source
      // matches.
      if (vent.contains("hdmi") || vent.contains("高清口") || vent.contains("signal")
          || vent.contains("windows") || vent.contains("android") || vent.startsWith("switch to ")
          || vent.startsWith("set source") || vent.startsWith("set input ")
          || vent.contains("信号源")) {
        return selectSource(vent);
      }

      if  ((( vent.contains("open") || vent.contains("turn on") ) && vent.contains("settings"))
          || vent.equals("settings") || vent.equals("settings.")|| vent.contains("打开设置")
          || vent.equals("设置")) {

        // A settings request that mentions voice is left unhandled here, so false goes back to the
        // caller.
        if (( vent.contains("voice") || vent.contains("语音") )) {
          return false;
        }

        openSystemSettings();
        return true;
      }

      return false;

    } catch (NullPointerException ex) {
      // A null raw fails at toLowerCase and ends here; the method returns false without a stack
      // trace.
      ;
    } catch (Exception ex) {
      ex.printStackTrace();
    }


    return false;
  }

  public String getAndroidAppUrl() {
    return this.androidAppUrl;
  }

  /**
   * Returns null while valid is false, and also before updateAll's background fetch has stored the
   * map.
   */
  public Map<String, String> getChannelList() {
    if (!valid) {
      return null;
    }
    return this.channelList;
  }

  public Map<String, String> getSourceList() {
    if (!valid) {
      return null;
    }
    return this.sourceList;
  }

  /**
   * True only when the fixed store package that openByKeyword targets is installed.
   */
  public boolean hasAppStore() {
    return BaseUtils.checkPackageInstalled(context, "zeasn.open.technical.tv.store");
  }

  public boolean hasApps() {
    if (BaseUtils.checkPackageInstalled(context, tvPackage)) {
      return true;
    }
    return false;
  }

  /**
   * Does nothing unless setCustomerId has already set valid. loadConfig runs on this thread after
   * updateAll starts its own, so the config is ready when init returns but the channel and source
   * maps may not be.
   */
  public boolean init() {
    if (!valid) {
      return false;
    }
    // hasPlayStore is only ever set to true, never cleared, so calling init again cannot turn it
    // off.
    if (BaseUtils.checkPackageInstalled(context, "com.android.vending")) {
      hasPlayStore = true;
    }

    AidlController.getInstance(context).initCustomerAidl(LINGXI_CUSTOMER_ID);

    updateAll();

    loadConfig();
    return true;
  }

  public boolean isValid() {
    return valid;
  }

  public void setAndroidAppUrl(String url) {
    this.androidAppUrl = url;
  }

  /**
   * Only an exact match sets valid. An empty or different id leaves the current value as it is, so
   * once valid is true it stays true.
   */
  public void setCustomerId(String customerId) {
    MyLog.d("LxController", "setCustomerId," + customerId);
    if (TextUtils.isEmpty(customerId) 
        || !customerId.equals(LINGXI_CUSTOMER_ID)) {
      return;
    }

    valid = true;
  }

  /**
   * On API 23 and above, actions 1, 3 and 4 are sent as injected keys by handleVolumeKey. Below
   * API 23, and for every other action, the AudioManager switch runs instead. Actions outside 1 to
   * 7 fall through it and do nothing.
   */
  public void setVolume(final int streamType, int action, final int percent)
      throws Exception {
    MyLog.d("LxController", "setVolume action " + action);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
        || !handleVolumeKey(streamType, action)) {
      final AudioManager audioManager = (AudioManager) this.context
          .getSystemService(Context.AUDIO_SERVICE);

      // Current and maximum levels are read once, before the switch, as floats so the ratios below
      // are not truncated.
      float fullVolume = (float) audioManager.getStreamMaxVolume(streamType);
      float currentVolume = (float) audioManager.getStreamVolume(streamType);

      switch (action) {
        case 1: // mute
          if (currentVolume == 0.0f) {
            MyLog.i("LxController", "already on mute mode, ignore");
            return;
          }

          // Closes the speech view and waits 500 ms before muting, then re-reads the level and
          // mutes only if it is still above 0.
          new Thread(new Runnable() {
            @Override
            public void run() {
              try {
                SystemUtils.forceCloseAsrView(context);
                Thread.sleep(500);
                MyLog.d("AudioCtl", streamType + ", stream volume:"
                    + audioManager.getStreamVolume(streamType));
                if (audioManager.getStreamVolume(streamType) > 0) {
                  audioManager.setStreamMute(streamType, true);
                }
              } catch (Exception ex) {
                ;
              }
            }
          }).start();
          return;

        case 2: // unmute
          if (currentVolume > 0.0f) {
            MyLog.i("LxController", "already on unmute mode");
            return;
          }

          // Unmute sets the stream to 5% of its maximum. Action 7 always falls through
          // handleVolumeKey (default case returns false), so this reaches the set_vol branch below
          // rather than recursing further.
          setVolume(streamType, 7, 5);
          return;
        case 3: // vol_up
          // Raises the level by a tenth of the maximum and caps it at the maximum. With max 15 and
          // current 6, 15 * (0.4 + 0.1) = 7.5 truncates to 7.
          float volume = fullVolume * ((currentVolume / fullVolume) + 0.1f);
          if (volume > fullVolume) {
            volume = fullVolume;
          }

          audioManager.setStreamVolume(streamType, (int) volume,
              AudioManager.FLAG_SHOW_UI);
          return;

        case 4: // vol_down
          // Lowers the level by a tenth of the maximum with a floor of 0. With max 15 and current
          // 6, 15 * (0.4 - 0.1) = 4.5 truncates to 4.
          volume = fullVolume * ((currentVolume / fullVolume) - 0.1f);
          if (volume < 0.0f) {
            volume = 0.0f;
          }

          audioManager.setStreamVolume(streamType, (int) volume,
              AudioManager.FLAG_SHOW_UI);
          return;
        case 5: // vol_max
          audioManager.setStreamVolume(streamType, (int) fullVolume,
              AudioManager.FLAG_SHOW_UI);
          return;
        // Sets the level to a tenth of the maximum, truncated: max 15 gives 1, and max 9 gives 0.
        case 6: // vol_min
          audioManager.setStreamVolume(streamType, (int) (fullVolume / 10.0f),
              AudioManager.FLAG_SHOW_UI);
          return;

        // The maximum is copied into a final local so the background thread can read it.
        case 7:// set_vol
          final float volumeBase = fullVolume;
          new Thread(new Runnable() {
            @Override
            public void run() {
              try {
                SystemUtils.forceCloseAsrView(context);
                Thread.sleep(500);

                // Percent must be in 1..100, otherwise nothing changes. The level is at least one
                // step: max 15 at 5% gives 0.75, which would truncate to 0.
                if (percent <= 0 || percent > 100) {
                  return;
                }

                // With max 15 and percent 50, 15 * 50 / 100 = 7.5, which truncates to level 7.
                float newVolume = (volumeBase * percent) / 100;

                audioManager.setStreamVolume(streamType, Math.max(1, (int) newVolume),
                    AudioManager.FLAG_SHOW_UI);
              } catch (Exception ex) {
                ;
              }
            }
          }).start();
          return;
      }
    }
  }

  /**
   * Does nothing while valid is false. Otherwise both maps are fetched on a new thread, channels
   * first. If the channel fetch throws, sourceList keeps its old value; if it returns null, both
   * maps are still stored before the log line fails.
   */
  public void updateAll() {
    if (!valid) {
      return;
    }

    new Thread(new Runnable() {

      @Override
      public void run() {
        try {
          channelList = AidlController.getInstance(context)
              .getChannelList(LINGXI_CUSTOMER_ID);
          sourceList = AidlController.getInstance(context)
              .getSourceList(LINGXI_CUSTOMER_ID);

          MyLog.d("LxController", "channelList:" + channelList.toString());
          MyLog.d("LxController", "sourceIdList" + sourceList.toString());

        } catch (Exception e) {
          e.printStackTrace();
        }
      }

    }).start();
  }
}
