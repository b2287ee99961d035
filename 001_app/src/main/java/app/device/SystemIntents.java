/*
 * Static helpers that start this app's screens and its voice overlay with optional "from" and
 * "msg" extras, open system settings pages, start an external cleaning service, copy assets or
 * files only when they differ, choose update and key-list URLs by distribution channel, and read
 * hardware facts such as total memory and the Ethernet MAC. Most methods catch exceptions from
 * their work, print them, and report failure through a false return or an unchanged default value.
 * The methods marked synchronized share the class lock, so only one of them runs at a time.
 */
package app.device;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.sellator.aispeech.MainActivity;
import com.sellator.aispeech.authorize.CustomerController;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.launcher.Launcher;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.update.UpdateInfo;
import com.sellator.aispeech.update.UpdateInfoProvider;
import com.sellator.aispeech.utils.Md5Utils;
import com.sellator.aispeech.utils.SystemUtils;
import com.sharjie.inputmethod.activity.SettingsActivity;

import org.apache.commons.io.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.net.URL;

/**
 * Declared abstract and holds only static members; extending BaseUtils lets checkPackageInstalled
 * and RunAppPure be called without a class prefix.
 */
public abstract class SystemIntents extends BaseUtils {

    /**
     * The bundle is created only when source is non-empty, so a command passed without a source is
     * dropped. NEW_TASK is needed because the context may not be an activity, and CLEAR_TOP
     * removes any activities stacked above an existing launcher instance.
     */
    public synchronized static void startLauncher(Context context, String source, String command) {
        try {
            Intent intent = new Intent();
            intent.setClass(context, Launcher.class);
            if (!TextUtils.isEmpty(source)) {
                Bundle bundle = new Bundle();
                bundle.putString("from", source);
                if (!TextUtils.isEmpty(command)) {
                    bundle.putString("msg", command);
                }
                intent.putExtras(bundle);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same extra and flag handling as startLauncher, aimed at MainActivity instead.
     */
    public synchronized static void startMainActivity(Context context, String source, String command) {
        try {
            Intent intent = new Intent();
            intent.setClass(context, MainActivity.class);
            if (!TextUtils.isEmpty(source)) {
                Bundle bundle = new Bundle();
                bundle.putString("from", source);
                if (!TextUtils.isEmpty(command)) {
                    bundle.putString("msg", command);
                }
                intent.putExtras(bundle);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the manager package is installed; enabled is sent as the string "True"
     * or "False" in the DeepCleanTask extra, not as a boolean.
     */
    public synchronized static void startDeepCleanService(Context context, boolean enabled){
        try {
            boolean exist = checkPackageInstalled(context, "com.sellator.TVManager");
            if (exist){
                MyLog.d("AISpeech", "Start TVManagerService");
                String flag = "False";
                if(enabled) {
                    flag = "True";
                }
                Intent intent = new Intent();
                intent.setAction("com.sellator.TVManager.Service");
                intent.setPackage("com.sellator.TVManager");
                intent.putExtra("DeepCleanTask", flag);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // From Android O on, starting a service from the background needs
                // startForegroundService, which requires the started service to call
                // startForeground soon after.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shortcut for sendVoiceStartIntent with no command.
     */
    public synchronized static void startVoiceService(Context context, String fromModel) {
        sendVoiceStartIntent(context, fromModel, null);
    }

    /**
     * Below Android O this method does nothing at all; from O on it opens the translucent activity
     * by class name inside this app's own package, with "msg" sent only when "from" is non-empty.
     */
    public synchronized static void sendVoiceStartIntent(Context context,
                                                         String fromModel,
                                                         String command) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent dialogIntent = new Intent();
                dialogIntent.setAction("com.sylelin.voiceplus.start");
                if (!TextUtils.isEmpty(fromModel)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("from", fromModel);
                    if (!TextUtils.isEmpty(command)) {
                        bundle.putString("msg", command);
                    }
                    dialogIntent.putExtras(bundle);
                }
                dialogIntent.setClassName(context.getPackageName(), "com.sellator.aispeech.TranslucentActivity");
                dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(dialogIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized static boolean isDeviceSupported(Context context) {
        String channel = BaseUtils.getChannelID(context);
        String deviceBrand = BaseUtils.getDeviceModel();

        boolean ret = FunctionUtils.isSpecialModel(deviceBrand);

        if (!ret && !AppConfig.supportAllModels) {
            return false;
        } else {
            return false;
        }
    }

    /**
     * Copies the asset to files_path + asset_name, so files_path has to end with a separator, and
     * any subfolder directories are created first. The copy is skipped when the existing file's
     * size equals what available() reports for the asset stream, e.g. 2048 against 2048; a missing
     * target counts as size 0.
     */
    public static void copyAssetFile(Context context, String asset_name, String files_path, boolean unzip) {
        // asset_name 可直接包含文件夹路径

        long size_origin = 0;
        File fout = new File(files_path + asset_name);
        if (fout.exists()) {
            try {
                size_origin = BaseUtils.getFileSize(fout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String dir = files_path;
        String fileName = asset_name;

        // Falls back to files_path itself only when the target File has no parent.
        File folder = fout.getParentFile() != null ? fout.getParentFile() : new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        InputStream myInput = null;
        OutputStream myOutput = null;
        try {
            AssetManager assetManager = context.getAssets();
            myInput = assetManager.open(fileName);

            if (size_origin != myInput.available()) {
                myOutput = new FileOutputStream(fout);
                byte[] buffer = new byte[1024];
                int length;

                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }
                myOutput.flush();

                myOutput.close();
                myInput.close();
                // Both streams are closed here and again in finally, where closeQuietly absorbs
                // any IOException from the second close.
                return;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(myInput);
            IOUtils.closeQuietly(myOutput);
        }
    }

    /**
     * Copies sourceDir/filename over targetDir/filename unless the target already exists with the
     * same MD5 as the source, compared case-insensitively. The copy goes ahead when the target is
     * missing or its hash is empty, and is skipped when the source hash comes back empty.
     */
    public static void copyFileIfChanged(Context context, String filename, String targetDir, String sourceDir) {
        File checkFile = new File(targetDir + File.separator + filename);
        String md5 = null;
        if (checkFile.exists()) {
            try {
                md5 = Md5Utils.getFileMD5(checkFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        File folder = new File(targetDir);
        if (!folder.exists()) {
            // mkdir creates only the last directory level, so the parent of targetDir has to exist
            // already.
            folder.mkdir();
        }
        try {
            if (!TextUtils.isEmpty(md5)) {
                File asset = new File(sourceDir + File.separator + filename);
                String md5Tag = Md5Utils.getFileMD5(asset);
                if (TextUtils.isEmpty(md5Tag) || md5.equalsIgnoreCase(md5Tag)) {
                    return;
                }
            }
            BaseUtils.copyFile(sourceDir + File.separator + filename, targetDir + File.separator + filename);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Picks the update.xml location from the channel ID. For each of the four known channels, a
     * non-empty customer ID first yields a customer-specific path that is passed to
     * UpdateInfoProvider.getUpdateInfo; a null result switches to the channel's shared file, while
     * an exception there is only printed and keeps the customer path. Without a customer ID the
     * shared file is used directly, and an unrecognised channel keeps the initial default.
     */
    public static String getUpdateUrl(Context c) {
        String url = "http://updates.example/apks/aispeech/global/update.xml";
        String channel = BaseUtils.getChannelID(c);
        if (AppConfig.channelSupreme.equals(channel)) {
            String customerId = CustomerController.getInstance(c).getCustomerId();
            if (!TextUtils.isEmpty(customerId)) {
                url = "http://updates.example/apks/aispeech/global/supreme/" + customerId + "/update.xml";
                try {
                    UpdateInfo updateInfo = UpdateInfoProvider.getUpdateInfo(url);
                    if (updateInfo == null) {
                        MyLog.d("AISpeech", "got customer update channel failed, use default url");
                        url = "http://updates.example/apks/aispeech/global/supreme/update.xml";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                url = "http://updates.example/apks/aispeech/global/supreme/update.xml";
            }
        } else if (AppConfig.channelSupreme2.equals(channel)) {
            String customerId = CustomerController.getInstance(c).getCustomerId();
            if (!TextUtils.isEmpty(customerId)) {
                url = "http://updates.example/apks/aispeech/global/supreme2/" + customerId + "/update.xml";
                try {
                    UpdateInfo updateInfo = UpdateInfoProvider.getUpdateInfo(url);
                    if (updateInfo == null) {
                        MyLog.d("AISpeech", "got customer update channel failed, use default url");
                        url = "http://updates.example/apks/aispeech/global/supreme2/update.xml";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                url = "http://updates.example/apks/aispeech/global/supreme2/update.xml";
            }
        } else if (AppConfig.channelUniverse.equals(channel)) {
            String customerId = CustomerController.getInstance(c).getCustomerId();
            if (!TextUtils.isEmpty(customerId)) {
                url = "http://updates.example/apks/aispeech/global/universe/" + customerId + "/update.xml";
                try {
                    UpdateInfo updateInfo = UpdateInfoProvider.getUpdateInfo(url);
                    if (updateInfo == null) {
                        MyLog.d("AISpeech", "got customer update channel failed, use default url");
                        url = "http://updates.example/apks/aispeech/global/universe/update.xml";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                url = "http://updates.example/apks/aispeech/global/universe/update.xml";
            }
        } else if (AppConfig.channelGlobal.equals(channel)) {
            String customerId = CustomerController.getInstance(c).getCustomerId();
            if (!TextUtils.isEmpty(customerId)) {
                url = "http://updates.example/apks/aispeech/global/official/" + customerId + "/update.xml";
                try {
                    UpdateInfo updateInfo = UpdateInfoProvider.getUpdateInfo(url);
                    if (updateInfo == null) {
                        MyLog.d("AISpeech", "got customer update channel failed, use default url");
                        url = "http://updates.example/apks/aispeech/global/update.xml";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                url = "http://updates.example/apks/aispeech/global/update.xml";
            }
        }
        return url;
    }

    /**
     * Tests each candidate by opening a stream to it and closing it unread. The
     * model-and-manufacturer path is tried first; if opening it throws, the model-only path
     * replaces it. The chosen path is then opened once more and null is returned when that fails,
     * so a non-null result opened successfully during this call. On the main thread Android throws
     * NetworkOnMainThreadException for these opens, which the catches turn into a null result.
     */
    public static String getBleUpdateUrl(Context c, String modelNum, String manufacturer) {
        String url = "http://updates.example/apks/voiceble/" + modelNum + "/" + manufacturer + "/update.xml";
        try {
            URL u = new URL(url);
            InputStream is = u.openStream();
            IOUtils.closeQuietly(is);
            MyLog.d("AISpeech", "ble plugin app, use model_num url");
        } catch (Exception e) {
            url = "http://updates.example/apks/voiceble/" + modelNum + "/update.xml";
            MyLog.d("AISpeech", "got ble plugin model num update channel failed, use default url, " + modelNum);
        }
        try {
            URL u = new URL(url);
            InputStream is = u.openStream();
            IOUtils.closeQuietly(is);
        } catch (Exception e) {
            MyLog.d("AISpeech", "got ble plugin manufacturer update channel failed, use null");
            url = null;
        }
        return url;
    }

    /**
     * Maps the channel ID to a short label by checking the same four AppConfig channels as
     * getUpdateUrl; any other ID gives "unknown".
     */
    public synchronized static String getChannelName(Context c) {
        String channel = "unknown";
        String id = BaseUtils.getChannelID(c);
        if (AppConfig.channelSupreme.equals(id)) {
            channel = "supreme";
        } else if (AppConfig.channelSupreme2.equals(id)) {
            channel = "supreme2";
        } else if (AppConfig.channelGlobal.equals(id)) {
            channel = "global";
        } else if (AppConfig.channelUniverse.equals(id)) {
            channel = "universe";
        }
        return channel;
    }

    /**
     * Prefers BaseUtils.getEth0Mac and only queries the eth0 interface directly when that value is
     * null or empty. Each byte is masked with 0xFF to avoid sign extension, padded to two hex
     * digits and uppercased, so bytes 0x0A and 0xFF become "0A:FF" once the trailing colon is cut.
     * A missing interface or hardware address throws inside the try, and the earlier empty value
     * is returned.
     */
    public static String getEthernetMac() {
        String macAddress = BaseUtils.getEth0Mac();
        if (TextUtils.isEmpty(macAddress)) {
            try {
                byte[] mac;
                NetworkInterface network = NetworkInterface.getByName("eth0");
                mac = network.getHardwareAddress();
                StringBuilder res1 = new StringBuilder();
                for (int i = 0; i < mac.length; i++) {
                    String hex = Integer.toHexString(mac[i] & 0xFF);
                    if (hex.length() < 2) {
                        res1.append(0);
                    }
                    res1.append(hex.toUpperCase());
                    res1.append(":");
                }
                macAddress = res1.substring(0, res1.length() - 1);
            } catch (Exception e) {
            }
        }
        return macAddress;
    }


    /**
     * Returns true once startActivity returns and false when it throws, for instance when no
     * activity handles the action; the other settings openers below follow the same pattern.
     */
    public static boolean openDisplaySetting(Context c) {
        try {
            Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            c.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean openNetworkSetting(Context c) {
        try {
            Intent startSettings = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            startSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            c.startActivity(startSettings);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes its trace line to standard output rather than through MyLog.
     */
    public static boolean openSoundSetting(Context c) {
        try {
            System.out.print("open sound settings");
            Intent intent = new Intent(Settings.ACTION_SOUND_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            c.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same channel choice as getUpdateUrl but with no customer IDs and no probing; the global
     * channel and unknown channels both get the top-level keylist.json.
     */
    public static String getKeyListUrl(Context c) {
        String url = "http://updates.example/apks/aispeech/global/keylist.json";
        String channel = BaseUtils.getChannelID(c);
        if (AppConfig.channelSupreme.equals(channel)) {
            url = "http://updates.example/apks/aispeech/global/supreme/keylist.json";
        } else if (AppConfig.channelSupreme2.equals(channel)) {
            url = "http://updates.example/apks/aispeech/global/supreme2/keylist.json";
        } else if (AppConfig.channelUniverse.equals(channel)) {
            url = "http://updates.example/apks/aispeech/global/universe/keylist.json";
        }
        return url;
    }

    /**
     * Reads the first line of /proc/meminfo, where the kernel reports MemTotal in kB, takes its
     * second whitespace-separated field and rounds up to whole GiB. For example 3951224 / 1048576
     * is about 3.77, which ceil turns into "4GB". A read failure leaves memSize null and yields
     * "0GB".
     */
    public static String getMemorySize() {
        String memSize = null;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            String firstLine = br.readLine();
            String[] arrayOfString = firstLine.split("\\s+");
            memSize = arrayOfString[1];
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int num = 0;
        if (memSize != null) {
            float num1 = Float.valueOf(memSize).floatValue();
            num = (int) Math.ceil(new Float((float) num1 / (1024 * 1024)).doubleValue());
        }
        return num + "GB";
    }

    /**
     * Launches the home screen first and then reports the home action to the behavior service,
     * both through BaseUtils helpers.
     */
    public static void goHome(Context context) {
        BaseUtils.baseLaunchHome(context);
        BaseUtils.sendHomeActionToBehaviorService(context);
    }

    /**
     * ActivityNotFoundException, thrown when no activity handles the Bluetooth settings action,
     * gets its own catch but ends the same way as any other exception, with false.
     */
    public static boolean openBluetoothSetting(Context c) {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            c.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean openDateSetting(Context c) {
        try {
            Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            c.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only means SystemUtils.sendCommand returned without throwing, not that the device info
     * was shown.
     */
    public static boolean reportDeviceInfo(Context c) {
        try {
            SystemUtils.sendCommand(c, "asr.display.device.info");
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Opens SettingsActivity through an explicit class intent, which resolves only if that
     * activity is declared in this app's manifest.
     */
    public static boolean openAppSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setClass(context, SettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public static boolean openLocaleSetting(Context c) {
        try {
            Intent intent = new Intent(Settings.ACTION_LOCALE_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            c.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Checks three specific settings packages in a fixed order and opens the first one installed;
     * only when none is installed does it fall back to the standard settings action. An exception
     * from launching the chosen package returns false without trying the remaining options.
     */
    public static boolean openSettings(Context c) {
        try {
            Intent intent = null;
            boolean exist = checkPackageInstalled(c, "com.rk_itvui.settings");
            if (exist) {
                RunAppPure(c, "com.rk_itvui.settings");
                return true;
            } else {
                exist = checkPackageInstalled(c, "com.color.settings");
                if (exist) {
                    RunAppPure(c, "com.color.settings");
                    return true;
                } else {
                    exist = checkPackageInstalled(c, "com.stellamore.setting");
                    if (exist) {
                        intent = c.getPackageManager().getLaunchIntentForPackage("com.stellamore.setting");
                        c.startActivity(intent);
                        return true;
                    } else {
                        //starting settings app, with standard action
                        intent = new Intent(Settings.ACTION_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        c.startActivity(intent);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean openWifiSetting(Context c) {
        try {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            c.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True means sendBroadcast returned without throwing, not that any receiver handled the POWER
     * action.
     */
    public static boolean sendPowerDownBroadcast(Context c) {
        try {
            MyLog.d("AISpeech", "sendBroadcast: power down ");
            Intent broadcastIntent = new Intent();
            broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            broadcastIntent.setAction("com.sellator.POWER");
            c.sendBroadcast(broadcastIntent);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
