package com.sellator.aispeech.analyze.live.utils;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Installed-app checks and the phrase rules shared by the video, live and karaoke handlers (the
 * plug-ins' VideoAppHelper / CommandParser). Several callers use other names for one rule; they
 * are kept as one-line aliases.
 */
public class AppInstallChecker {

    /** Packages recorded as answering searches, package -> type (1 default apps, 2 type-2 apps). */
    private static final String APPS_PREFS = "com.sellator.aispeech.video.apps";

    private static final String[] OPEN_WORDS = {"打开", "启动", "进入", "开启", "open ", "launch ", "start "};

    private static final String[] SEARCH_WORDS = {"帮我搜索", "我要观看", "我想观看", "我要看", "我想看", "我要学",
            "我想学", "搜索", "播放", "打开", "i want to watch ", "i want to see ", "search ", "watch ", "play "};

    /** Words after which "用X…" or "在X…" (X naming the app) gives what to look for: "用腾讯视频搜索三体". */
    private static final String[] IN_APP_WORDS = {"搜索", "观看", "看", "播放"};

    private static final String[] LIVE_NAMES = {"直播", "电视直播", "直播电视", "live", "live tv"};

    private static final String[] NOT_CHANNEL_WORDS = {"音量", "声音", "小时", "分钟", "秒", "集", "页", "倍", "度"};

    private static final String[] CHANNEL_WORDS = {"我要看", "我想看", "切换到", "换到", "转到", "打开", "播放", "频道", " "};

    private static final String DIGITS = "零一二三四五六七八九";

    public static boolean isInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return isInstalled(context, packageName);
    }

    /** Removes every occurrence of word; null text stays null. */
    public static String removeWord(String text, String word) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(word)) {
            return text;
        }
        return text.replace(word, "");
    }

    /** An open word leads the text. */
    public static boolean isOpenCommand(String text) {
        return stripStart(text, OPEN_WORDS) != null;
    }

    /** An open word alone, or an open word followed by the label of an installed app. */
    public static boolean isOpenAppCommand(Context context, String text) {
        String rest = stripStart(text, OPEN_WORDS);
        if (rest == null) {
            return false;
        }
        return rest.isEmpty() || findInstalledByLabel(context, rest) != null;
    }

    /** Opens the app directly when the text only opens an app or leaves nothing to search for. */
    public static boolean shouldOpenVideoDirectly(Context context, String text) {
        return isOpenAppCommand(context, text) || TextUtils.isEmpty(extractSearchKeyword(text));
    }

    /** The command names the app of this package (its label). */
    public static boolean matchesPackage(Context context, String command, String packageName) {
        String label = getLabel(context, packageName);
        return !TextUtils.isEmpty(command) && !TextUtils.isEmpty(label)
                && command.toLowerCase().contains(label.toLowerCase());
    }

    /**
     * Strips the leading search/play command words and surrounding blanks; in "用X搜索Y" or "在X看Y"
     * the app X goes with the words around it, leaving Y.
     */
    public static String extractSearchKeyword(String text) {
        if (text == null) {
            return "";
        }
        String t = text.trim();
        String rest = stripStart(t, SEARCH_WORDS);
        if (rest == null && (t.startsWith("用") || t.startsWith("在"))) {
            int at = -1;
            for (String word : IN_APP_WORDS) {
                int i = t.indexOf(word, 2);
                if (i > 0 && (at < 0 || i < at)) {
                    at = i;
                    rest = t.substring(i + word.length()).trim();
                }
            }
        }
        return rest == null ? t : rest;
    }

    public static String extractKeyword(String text) {
        return extractSearchKeyword(text);
    }

    /**
     * Seconds in a spoken time such as "快进五分钟", "1小时20分30秒" or "forward 5 minutes"; 0 when
     * no number with a unit is found.
     */
    public static long parseTimeSeconds(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        String t = text.toLowerCase().replace("两", "二").replace("钟", "");
        String[][] units = {{"小时", "3600"}, {"hour", "3600"}, {"分", "60"}, {"minute", "60"},
                {"秒", "1"}, {"second", "1"}};
        long total = 0;
        for (String[] unit : units) {
            int at = t.indexOf(unit[0]);
            if (at < 0) {
                continue;
            }
            total += numberBefore(t.substring(0, at)) * Long.parseLong(unit[1]);
            t = t.substring(at + unit[0].length());
        }
        return total;
    }

    public static long parseSeekSeconds(String text) {
        return parseTimeSeconds(text);
    }

    public static long parseTimeOffset(String text) {
        return parseTimeSeconds(text);
    }

    /** Opens a recorded app (type 1 or 2) named in an open command; true when it was started. */
    public static boolean handleRawName(Context context, String text) {
        String rest = stripStart(text, OPEN_WORDS);
        if (TextUtils.isEmpty(rest)) {
            return false;
        }
        String pkg = findInstalledByLabel(context, rest);
        if (pkg == null || !getPrefs(context).contains(pkg)) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        return intent != null && start(context, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static boolean searchInApp(Context context, String packageName, String text) {
        String query = extractSearchKeyword(text);
        return tryMatchApp(context, packageName, query) || tryMatchAppByName(context, packageName, query);
    }

    /** Sends the query to the app's own search activity (ACTION_SEARCH), if it has one. */
    public static boolean tryMatchApp(Context context, String packageName, String query) {
        return startIfResolved(context, new Intent(Intent.ACTION_SEARCH), packageName, query);
    }

    /** Asks the app to play the title (MEDIA_PLAY_FROM_SEARCH), if it accepts that. */
    public static boolean tryMatchAppByName(Context context, String packageName, String query) {
        return startIfResolved(context, new Intent("android.media.action.MEDIA_PLAY_FROM_SEARCH"), packageName, query);
    }

    public static void recordApp(Context context, String packageName, int type) {
        if (!TextUtils.isEmpty(packageName)) {
            getPrefs(context).edit().putInt(packageName, type).apply();
        }
    }

    public static void clearCache(Context context, String packageName) {
        getPrefs(context).edit().remove(packageName).apply();
    }

    /** Recorded packages of this type that are still installed. */
    public static List getPackagesByType(Context context, int type) {
        List<String> packages = new ArrayList<>();
        for (Map.Entry<String, ?> e : getPrefs(context).getAll().entrySet()) {
            if (Integer.valueOf(type).equals(e.getValue()) && isInstalled(context, e.getKey())) {
                packages.add(e.getKey());
            }
        }
        return packages;
    }

    public static List getInstalledApps(Context context, int type) {
        return getPackagesByType(context, type);
    }

    /** "打开直播", "open live": an open word (or none) before a bare live-TV word. */
    public static boolean isOpenLiveCommand(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String t = text.toLowerCase().trim();
        String rest = stripStart(t, OPEN_WORDS);
        for (String name : LIVE_NAMES) {
            if (name.equals(t) || name.equals(rest)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLiveAppCommand(String text) {
        return isOpenLiveCommand(text);
    }

    /** A number that counts something else: volume, time, episode, page, speed or degrees. */
    public static boolean isNotChannelNumber(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (String word : NOT_CHANNEL_WORDS) {
            if (text.contains(word)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isExcludedCommand(String text) {
        return isNotChannelNumber(text);
    }

    /** The channel name without the switching words around it. */
    public static String normalizeChannelName(String name) {
        if (name == null) {
            return null;
        }
        for (String word : CHANNEL_WORDS) {
            name = name.replace(word, "");
        }
        return name;
    }

    public static String extractChannelName(String text) {
        return normalizeChannelName(text);
    }

    /** Opens an installed app that the channel text names or asks to open as live TV. */
    public static boolean openAppByChannel(Context context, String packageName, String channel) {
        if (!isInstalled(context, packageName) || TextUtils.isEmpty(channel)
                || !(matchesPackage(context, channel, packageName) || isOpenLiveCommand(channel))) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        return intent != null && start(context, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static boolean startIfResolved(Context context, Intent intent, String packageName, String query) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(query)) {
            return false;
        }
        intent.setPackage(packageName);
        intent.putExtra(SearchManager.QUERY, query);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return context.getPackageManager().resolveActivity(intent, 0) != null && start(context, intent);
    }

    private static boolean start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The text after the first leading word found, trimmed; null when no word leads the text. */
    private static String stripStart(String text, String[] words) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        for (String word : words) {
            if (text.startsWith(word)) {
                return text.substring(word.length()).trim();
            }
        }
        return null;
    }

    private static String getLabel(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static String findInstalledByLabel(Context context, String label) {
        PackageManager pm = context.getPackageManager();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            CharSequence name = pm.getApplicationLabel(info);
            if (name != null && name.toString().equalsIgnoreCase(label)) {
                return info.packageName;
            }
        }
        return null;
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(APPS_PREFS, Context.MODE_PRIVATE);
    }

    /** The number (digits or Chinese numerals up to thousands) that ends the text, 0 if none. */
    private static long numberBefore(String text) {
        int end = text.length();
        int start = end;
        while (start > 0 && (Character.isDigit(text.charAt(start - 1))
                || "零一二三四五六七八九十百千".indexOf(text.charAt(start - 1)) >= 0)) {
            start--;
        }
        if (start == end) {
            String[] words = text.trim().split("\\s+");
            return words.length == 0 ? 0 : parseDigits(words[words.length - 1]);
        }
        String num = text.substring(start, end);
        if (Character.isDigit(num.charAt(0))) {
            return parseDigits(num);
        }
        long total = 0;
        long digit = 0;
        for (char c : num.toCharArray()) {
            int d = DIGITS.indexOf(c);
            if (d >= 0) {
                digit = d;
            } else {
                long unit = c == '十' ? 10 : c == '百' ? 100 : 1000;
                total += (digit == 0 ? 1 : digit) * unit;
                digit = 0;
            }
        }
        return total + digit;
    }

    private static long parseDigits(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
