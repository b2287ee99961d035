package com.sellator.aispeech.base;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.superuser.SettingInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Static helpers shared by the app and the plug-ins: packages, files, device facts, and the
 * spoken-number rules. app.device.SystemIntents extends it.
 */
public class BaseUtils {
    private static final String TAG = "BaseUtils";
    private static final String TV_MANAGER = "com.sellator.TVManager";
    private static final Random RANDOM = new Random();

    // ---------------------------------------------------------------- spoken numbers

    private static int digitOf(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        int i = "零一二三四五六七八九".indexOf(c);
        if (i >= 0) {
            return i;
        }
        switch (c) {
            case '〇': return 0;
            case '幺': return 1;
            case '两': return 2;
            default: return -1;
        }
    }

    private static long unitOf(char c) {
        switch (c) {
            case '十': return 10L;
            case '百': return 100L;
            case '千': return 1000L;
            case '万': return 10000L;
            case '亿': return 100000000L;
            default: return 0L;
        }
    }

    /**
     * {start, end} of the first number in text at or after from: digits (Arabic or Chinese) and
     * units, starting with a digit or 十, so the 百 of "百事通" is no number. Null when there is none.
     */
    private static int[] findNumber(String text, int from) {
        for (int i = from; i < text.length(); i++) {
            char c = text.charAt(i);
            if (digitOf(c) >= 0 || c == '十') {
                int j = i + 1;
                while (j < text.length() && (digitOf(text.charAt(j)) >= 0 || unitOf(text.charAt(j)) > 0)) {
                    j++;
                }
                return new int[]{i, j};
            }
        }
        return null;
    }

    /** Value of one number as findNumber cuts it. */
    private static long parseNumber(String s) {
        boolean hasUnit = false;
        for (int i = 0; i < s.length(); i++) {
            hasUnit |= unitOf(s.charAt(i)) > 0;
        }
        long number = 0;
        if (!hasUnit) {
            // read digit by digit: "12", "二零二四", "幺零八"
            for (int i = 0; i < s.length() && number <= Integer.MAX_VALUE; i++) {
                number = number * 10 + digitOf(s.charAt(i));
            }
            return number;
        }
        long total = 0;
        long section = 0;
        long lastUnit = 0;
        int lastUnitPos = -1;
        for (int i = 0; i < s.length() && total <= Integer.MAX_VALUE; i++) {
            char c = s.charAt(i);
            int d = digitOf(c);
            if (d >= 0) {
                number = Math.min(number * 10 + d, Integer.MAX_VALUE + 1L);
                continue;
            }
            long unit = unitOf(c);
            if (unit == 100000000L) {
                long part = total + section + number;
                total = (part == 0 ? 1 : part) * unit;
                section = 0;
            } else if (unit == 10000L) {
                long part = section + number;
                total += (part == 0 ? 1 : part) * unit;
                section = 0;
            } else {
                section += (number == 0 ? 1 : number) * unit;
            }
            number = 0;
            lastUnit = unit;
            lastUnitPos = i;
        }
        // spoken short form: "一百二" is 120, "三万五" 35000 (but "两千零五" is 2005)
        if (lastUnitPos == s.length() - 2 && lastUnit >= 100 && number > 0 && number < 10) {
            number *= lastUnit / 10;
        }
        return total + section + number;
    }

    /**
     * Value of the first number in the text, e.g. "一百二十三" 123, "两千零五" 2005, "十五" 15, "3万"
     * 30000, "第3集" 3; 0 when the text holds none.
     */
    public static int chineseToNumber(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        int[] run = findNumber(text, 0);
        if (run == null) {
            return 0;
        }
        return (int) Math.min(parseNumber(text.substring(run[0], run[1])), Integer.MAX_VALUE);
    }

    /** The first number in the text as it is written ("中央十套" gives "十"), or "" when there is none. */
    public static String getChineseNumberString(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        int[] run = findNumber(text, 0);
        return run == null ? "" : text.substring(run[0], run[1]);
    }

    /**
     * The text with each number that holds a Chinese numeral written in Arabic digits and the rest
     * kept: "中央十套" gives "中央10套". Digits already Arabic stay as they are.
     */
    public static String formatToArabicNumber(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int[] run;
        while ((run = findNumber(text, from)) != null) {
            String number = text.substring(run[0], run[1]);
            sb.append(text, from, run[0]);
            sb.append(number.matches("[0-9]+") ? number
                    : String.valueOf(Math.min(parseNumber(number), Integer.MAX_VALUE)));
            from = run[1];
        }
        return sb.append(text.substring(from)).toString();
    }

    /** True for a non-empty string of Arabic digits only. */
    public static boolean checkNumString(String text) {
        return !TextUtils.isEmpty(text) && text.matches("[0-9]+");
    }

    /** Only the Arabic digits of the text, e.g. "v1.2.3" gives "123". */
    public static String getNumString(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    public static int parseString2Int(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long parseString2Long(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static float parseString2Float(String text) {
        try {
            return Float.parseFloat(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** A random index 0 .. bound-1 (0 when bound is not positive). */
    public static int getRamValue(int bound) {
        return bound > 0 ? RANDOM.nextInt(bound) : 0;
    }

    public static String getTimeStamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    // ---------------------------------------------------------------- packages

    public static boolean checkPackageInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** versionCode of the package, 0 when it is not installed. */
    public static int getPackageVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    /** Whether this app holds the permission. */
    public static boolean checkPackagePermission(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }

    /** The build channel: the application's meta-data CHANNEL, or "" when the build sets none. */
    public static String getChannelID(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("CHANNEL") != null) {
                return String.valueOf(info.metaData.get("CHANNEL"));
            }
        } catch (Exception e) {
            MyLog.e(TAG, "channel: " + e.getMessage());
        }
        return "";
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /** The label of an installed package, or "" . */
    public static String getApplicationNameByPackageName(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            return String.valueOf(pm.getApplicationInfo(packageName, 0).loadLabel(pm));
        } catch (Exception e) {
            return "";
        }
    }

    private static List<ResolveInfo> launchableApps(PackageManager pm) {
        List<ResolveInfo> apps = new ArrayList<>(pm.queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER), 0));
        apps.addAll(pm.queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0));
        return apps;
    }

    /**
     * The package of the launchable app with this label, compared in upper case without spaces; an
     * exact label wins over one that only contains the name. "" when none.
     */
    public static String getPackageByName(Context context, String appName) {
        if (TextUtils.isEmpty(appName)) {
            return "";
        }
        String name = appName.toUpperCase(Locale.ROOT).replace(" ", "");
        String partial = "";
        PackageManager pm = context.getPackageManager();
        for (ResolveInfo info : launchableApps(pm)) {
            String label = String.valueOf(info.loadLabel(pm)).toUpperCase(Locale.ROOT).replace(" ", "");
            if (label.equals(name)) {
                return info.activityInfo.packageName;
            }
            if (partial.isEmpty() && label.contains(name)) {
                partial = info.activityInfo.packageName;
            }
        }
        return partial;
    }

    /**
     * Launches an installed package. If it is missing and a download URL is given, the URL is
     * opened so the system fetches the app. True only when the app itself was started.
     */
    public static boolean openAppPure(Context context, String packageName, String downloadUrl) {
        try {
            if (checkPackageInstalled(context, packageName)) {
                PackageManager pm = context.getPackageManager();
                Intent intent = pm.getLaunchIntentForPackage(packageName);
                if (intent == null) {
                    intent = pm.getLeanbackLaunchIntentForPackage(packageName);
                }
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return true;
                }
            } else if (!TextUtils.isEmpty(downloadUrl)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            MyLog.e(TAG, "open " + packageName + ": " + e.getMessage());
        }
        return false;
    }

    public static void RunAppPure(Context context, String packageName) {
        openAppPure(context, packageName, null);
    }

    /** The package in the foreground: the last one that came to the front in the usage events of the last day; "" without usage access. */
    public static String getTopApp(Context context) {
        String top = "";
        try {
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long now = System.currentTimeMillis();
            UsageEvents events = usm.queryEvents(now - 24L * 3600 * 1000, now);
            UsageEvents.Event event = new UsageEvents.Event();
            while (events != null && events.hasNextEvent()) {
                events.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    top = event.getPackageName();
                }
            }
        } catch (Exception e) {
            MyLog.e(TAG, "top app: " + e.getMessage());
        }
        return top;
    }

    /** Whether the package is a home screen (handles CATEGORY_HOME). */
    public static boolean isHome(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(home, 0)) {
            if (packageName.equals(info.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    public static String getDefaultInputMethodPkgName(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        ComponentName cn = id == null ? null : ComponentName.unflattenFromString(id);
        return cn == null ? "" : cn.getPackageName();
    }

    /** Setting "showInstalledAppOnly": app lists leave out apps that are not installed. */
    public static boolean showInstalledAppOnly(Context context) {
        return new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName()).load(context, "showInstalledAppOnly", false);
    }

    /**
     * Whether the licence request applies when no licence result is stored. No authorize tool in
     * this app lifts it, so it always applies.
     */
    public static boolean getAuthorizeToolRequest(Context context) {
        return true;
    }

    // ---------------------------------------------------------------- intents

    private static boolean startActivity(Context context, Intent intent) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            MyLog.e(TAG, "start " + intent + ": " + e.getMessage());
            return false;
        }
    }

    public static void baseLaunchHome(Context context) {
        startActivity(context, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
    }

    /** Tells the monitor service, which takes the behaviour reports, that home was launched. */
    public static void sendHomeActionToBehaviorService(Context context) {
        try {
            Intent intent = new Intent().setClassName(context, "com.sellator.aispeech.AIMonitorService");
            intent.putExtra("asr.behavior.action", "asr.behavior.home");
            context.startService(intent);
        } catch (Exception e) {
            MyLog.e(TAG, "behavior: " + e.getMessage());
        }
    }

    public static boolean openApplicationSetting(Context context) {
        return startActivity(context, new Intent(Settings.ACTION_APPLICATION_SETTINGS));
    }

    public static boolean openCalendar(Context context) {
        return startActivity(context, Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALENDAR));
    }

    public static boolean openCamera(Context context) {
        return startActivity(context, new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
    }

    public static boolean openMyApplications(Context context) {
        return startActivity(context, new Intent(Intent.ACTION_ALL_APPS));
    }

    public static boolean runLocalVideoPlayer(Context context) {
        return startActivity(context, new Intent(Intent.ACTION_VIEW).setType("video/*"));
    }

    public static boolean runTVFileManager(Context context) {
        return startActivity(context, Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_FILES));
    }

    public static boolean openPrivacySetting(Context context) {
        return startActivity(context, new Intent(Settings.ACTION_PRIVACY_SETTINGS));
    }

    public static boolean openSysHomeSetting(Context context) {
        return startActivity(context, new Intent(Settings.ACTION_HOME_SETTINGS));
    }

    /**
     * Asks the TVManager app to run a shell line ("input keyevent 19 \n", "pm install ...") or an
     * action, through its remote service like the other TVManager requests. True when the service
     * was found.
     */
    public static boolean sendActionToTVManagerService(Context context, String action) {
        try {
            Intent intent = new Intent("com.sellator.TVManager.IRemoteService");
            intent.setPackage(TV_MANAGER);
            intent.putExtra("actionName", action);
            ComponentName cn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? context.startForegroundService(intent) : context.startService(intent);
            return cn != null;
        } catch (Exception e) {
            MyLog.e(TAG, "tv manager: " + e.getMessage());
            return false;
        }
    }

    public static void startAppInstallServiceForce(Context context, String url) {
        startAppInstallServiceForce(context, url, null);
    }

    /** Starts AppInstallService on the app description at url; keyword names the request. */
    public static void startAppInstallServiceForce(Context context, String url, String keyword) {
        Intent intent = new Intent().setClassName(context, "com.sellator.aispeech.appmanager.AppInstallService");
        Bundle bundle = new Bundle();
        bundle.putString("app.install.url.config", url);
        if (keyword != null) {
            bundle.putString("app.install.keyword", keyword);
        }
        intent.putExtras(bundle);
        try {
            context.startService(intent);
        } catch (Exception e) {
            MyLog.e(TAG, "install service: " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------- device

    public static boolean isZh(Context context) {
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    public static boolean isVietnamese(Context context) {
        return "vi".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isInteractive();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOSVersionRelease() {
        return Build.VERSION.RELEASE;
    }

    public static String getOSVersionDisplayID() {
        return Build.DISPLAY;
    }

    /** Free space of the internal storage, e.g. "3.2 GB". */
    public static String getAvailableInternalMemorySize(Context context) {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return Formatter.formatFileSize(context, stat.getAvailableBytes());
    }

    private static String formatMac(byte[] mac) {
        if (mac == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : mac) {
            sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    /** MAC of eth0 from sysfs, upper case; "" when there is none. */
    public static String getEth0Mac() {
        String mac = ReadFile("/sys/class/net/eth0/address").trim();
        return mac.toUpperCase(Locale.ROOT);
    }

    /** MAC of the Wi-Fi interface (wlan0); "" when there is none. */
    public static String getMac() {
        try {
            NetworkInterface ni = NetworkInterface.getByName("wlan0");
            return ni == null ? "" : formatMac(ni.getHardwareAddress());
        } catch (Exception e) {
            return "";
        }
    }

    /** The first IPv4 address that is not loopback; "" when offline. */
    public static String getLocal_IPV4_Address() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            MyLog.e(TAG, "ip: " + e.getMessage());
        }
        return "";
    }

    // ---------------------------------------------------------------- files

    public static boolean checkFileIsExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** Whether the folder exists, after making it when create is set. */
    public static boolean checkFolderExist(String path, boolean create) {
        File dir = new File(path);
        if (!dir.exists() && create) {
            dir.mkdirs();
        }
        return dir.isDirectory();
    }

    public static long getFileSize(File file) throws Exception {
        if (!file.exists()) {
            throw new FileNotFoundException(file.getPath());
        }
        return file.length();
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.exists() && file.delete();
    }

    public static boolean copyFile(String src, String dst) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            MyLog.e(TAG, "copy " + src + ": " + e.getMessage());
            return false;
        }
    }

    /** The whole file as UTF-8 text, line breaks kept; "" when it can't be read. */
    public static String ReadFile(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public static void writefile(String path, String content) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            MyLog.e(TAG, "write " + path + ": " + e.getMessage());
        }
    }

    /**
     * The first line of a text file whose encoding is read from its byte-order mark (UTF-8,
     * UTF-16 LE/BE), else GBK; "" when the file can't be read.
     */
    public static String convertCodeAndGetText(String path) {
        try {
            byte[] data = Files.readAllBytes(new File(path).toPath());
            Charset cs = Charset.forName("GBK");
            int skip = 0;
            if (data.length >= 3 && (data[0] & 0xff) == 0xEF && (data[1] & 0xff) == 0xBB && (data[2] & 0xff) == 0xBF) {
                cs = StandardCharsets.UTF_8;
                skip = 3;
            } else if (data.length >= 2 && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xFE) {
                cs = StandardCharsets.UTF_16LE;
                skip = 2;
            } else if (data.length >= 2 && (data[0] & 0xff) == 0xFE && (data[1] & 0xff) == 0xFF) {
                cs = StandardCharsets.UTF_16BE;
                skip = 2;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new ByteArrayInputStream(data, skip, data.length - skip), cs));
            String line = reader.readLine();
            return line == null ? "" : line;
        } catch (Exception e) {
            return "";
        }
    }

    public static void setFileReadOnly(String path) {
        new File(path).setReadOnly();
    }

    /** Runs chmod with the mode on the path. */
    public static void chmod(String mode, String path) {
        try {
            Runtime.getRuntime().exec(new String[]{"chmod", mode, path}).waitFor();
        } catch (Exception e) {
            MyLog.e(TAG, "chmod " + path + ": " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------- bitmaps

    /** A QR code of the content, size × size px, dark modules in color on a transparent ground; null on failure. */
    public static Bitmap createQRImage(String content, int size, int color) {
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? color : Color.TRANSPARENT;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            MyLog.e(TAG, "qr: " + e.getMessage());
            return null;
        }
    }

    /** A copy of the bitmap with corners rounded to radius px. */
    public static Bitmap getRoundBitmap(Bitmap bitmap, int radius) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return out;
    }
}
