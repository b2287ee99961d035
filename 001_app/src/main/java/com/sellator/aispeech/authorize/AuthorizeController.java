/*
 * A singleton that decides whether the device is authorized, holds the model feature bits and
 * keeps a list of named keys. Construction loads the customer id, the stored authorize result and
 * the cached keylist.json, and updateAuthorizeStatus repeats these loads under a lock.
 * checkAuthorize defers to JupiterController when that is valid; otherwise it applies the server,
 * model-level and tool-request rules and appends each failure reason to an hourly log file.
 * updateKeyListConfigure compares a remote key list version with the cached file and, when the
 * remote one is newer, downloads it to a temp directory and copies it over keylist.json. The
 * in-memory keyList changes only when updateLocalKeyList runs again.
 */
package com.sellator.aispeech.authorize;

import android.content.Context;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.download.Downloader;
import com.sellator.aispeech.log.LogUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.superuser.SharedPrefsCtl;
import com.sellator.third.JupiterController;

import com.sellator.aispeech.superuser.SettingInfo;
import config.KeyItem;
import config.ModelInfo;

import app.device.SystemIntents;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthorizeController extends AuthorizeControllerBase {

    /**
     * The instance is created lazily by getInstance and keeps the first caller's Context for its
     * whole life.
     */
    private static AuthorizeController instance;

    /**
     * These are the values of authorizeStatus. It starts at UNKNOWN, and only setAuthorizeResult
     * moves it to SUCCESS or FAILED; nothing in this class assigns INIT.
     */
    public static final int AUTH_STATUS_UNKNOWN = 0;
    public static final int AUTH_STATUS_INIT = 1;
    public static final int AUTH_STATUS_SUCCESS = 2;
    public static final int AUTH_STATUS_FAILED = 3;

    private String authorizeUrl = "http://ai.speech-vendor.example/device/authorize";
    private String logFileName;
    private File logFile = null;
    private FileOutputStream logStream = null;
    private final String keyListFileName = "keylist.json";
    private String dataDir;
    private String customerId;
    private String channelId;
    private Context context;
    private ModelInfo modelInfo;
    /**
     * This raw list holds KeyItem objects. updateLocalKeyList refills it in place, and the getters
     * read it back with casts.
     */
    private ArrayList keyList;
    private ArrayList extraKeyList;
    private boolean authorizeRequested;
    private boolean authorizeResult;
    private boolean forbiddenByServer;
    private boolean thirdAuthorize;
    /**
     * It starts as true, so a force-forbidden result in checkAuthorize is overridden to success
     * until setNetError(false) is called.
     */
    private boolean netError = true;

    private int authorizeStatus;


    //构造方法
    private AuthorizeController(Context context) {
        MyLog.d("AuthorizeController", "create instance");
        this.context = context;
        this.authorizeResult = false;
        this.thirdAuthorize = true;
        this.forbiddenByServer = false;
        this.authorizeRequested = false;
        this.authorizeStatus = AUTH_STATUS_UNKNOWN;

        this.customerId = null;
        this.channelId = null;
        this.keyList = new ArrayList();
        this.extraKeyList = new ArrayList();
        this.modelInfo = new ModelInfo();

        this.channelId = BaseUtils.getChannelID(this.context);
        this.dataDir = context.getCacheDir().getAbsolutePath() + File.separator;

        // This call must come before applyFeatureOverrides, because it loads the customerId that
        // method tests; in the other order the override could never apply at construction.
        updateAuthorizeStatus();
        applyFeatureOverrides();
    }

    public static AuthorizeController getInstance(Context context) {
        // The lock makes concurrent first calls create a single instance. Later calls that pass a
        // different Context get the existing instance unchanged.
        synchronized (AuthorizeController.class) {
            if (instance == null) {
                instance = new AuthorizeController(context);
            }
        }
        return instance;
    }

    /**
     * Disables a fixed set of feature bits for customer "080261".
     */
    private boolean applyFeatureOverrides() {
        if (!TextUtils.isEmpty(customerId) && customerId.equals("080261")) {
            // Bits are only cleared, so other bits are left untouched, and the method returns true
            // whether or not the customer matched.
            modelInfo.features &= ~0x200L;
            modelInfo.features &= ~0x100L;
            modelInfo.features &= ~0x80L;
            modelInfo.features &= ~0x2000L;
        }
        return true;
    }

    public int getAuthorizeStatus() {
        return authorizeStatus;
    }

    private boolean loadAuthorizeResult() {
        SharedPrefsCtl spCtl = new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName());

        // A preference that was never written reads as not authorized.
        boolean result = spCtl.load(this.context, "authorizeResult", false);
        if (!result) {
            MyLog.d("AuthorizeController", "load authorize, false");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks run in this order: a false thirdAuthorize returns false, and a valid
     * JupiterController decides on its own. Then come a server forbid without a stored success, a
     * model level of zero or below, and the tool-request flag. Example: with authorizeResult
     * false, level 1, not forbidden, tool request true and netError true, the result is true.
     */
    public boolean checkAuthorize() {
        boolean result;

        if (!thirdAuthorize) {
            return false;
        }

        if (JupiterController.getInstance(context).isValid()) {
            result = JupiterController.getInstance(context).checkAuthorize();
            if (!result) {
                openLogFile();
                writeLog("authorize failed, from ev aidl");
                closeLogStream();
            }
            return result;
        }

        result = this.authorizeResult;
        if (!result && this.forbiddenByServer) {
            openLogFile();
            writeLog("authorize failed, from sellator server");
            closeLogStream();
            return false;
        }

        // This check runs even when authorizeResult is true, so a non-positive level overrides a
        // stored success.
        if (modelInfo.level <= 0) {
            openLogFile();
            writeLog("authorize failed, model level forbidden");
            closeLogStream();
            return false;
        }

        if (!result && BaseUtils.getAuthorizeToolRequest(context)) {
            openLogFile();
            writeLog("authorize failed, force forbidden, or no authorizeTools");
            closeLogStream();
            MyLog.d("AuthorizeController", "authorize failed, force forbidden");
            if (netError) {
                MyLog.d("AuthorizeController", "net error, ignore authorize");
                result = true;
            } else {
                result = false;
            }
        } else {
            // This branch is reached when a stored success exists or no tool request is flagged.
            result = true;
        }

        return result;
    }

    private void openLogFile() {
        // Because the name is granular to the hour, every write within the same hour appends to
        // the same file, for example one ending in _14.txt for anything written between 14:00 and
        // 14:59.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH");
        Date date = new Date();
        this.logFileName = "aispeech_logs_" + df.format(date);
        this.logFile = LogUtils.createFile(this.logFileName + ".txt");

        try {
            // The file is opened in append mode. If opening fails, logStream is null and writeLog
            // skips the entry without error.
            this.logStream = new FileOutputStream(this.logFile.getAbsoluteFile(), true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            this.logStream = null;
        }
    }

    private void closeLogStream() {
        try {
            if (this.logStream != null) {
                this.logStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.logStream = null;
        }
    }

    private void writeLog(String log) {
        try {
            if (this.logStream != null) {
                // Each entry becomes one line, prefixed with the system time and "::".
                log = LogUtils.getSystemTime() + "::" + log + "\n";
                this.logStream.write(log.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public ModelInfo getModelInfo() {
        return this.modelInfo;
    }

    @Override
    public boolean checkFeatures(long featureFlags) {
        // The result is true when any of the requested bits is set, not all of them; for example,
        // features 0x100 checked against 0x180 gives true.
        return (this.modelInfo.features & featureFlags) > 0;
    }

    public void invalidSpecialFeature(long featureFlags) {
        // The change is made in memory only; this class never persists the feature bits.
        this.modelInfo.features &= ~featureFlags;
    }

    public void validSpecialFeature(long featureFlags) {
        this.modelInfo.features |= featureFlags;
    }

    public void setAuthorizeResult(boolean result) {
        // Only the fields change here; the stored preference is not written, so the next
        // updateAuthorizeStatus replaces this value with whatever is stored.
        authorizeResult = result;
        if (!result) {
            authorizeStatus = AUTH_STATUS_FAILED;
        } else {
            authorizeStatus = AUTH_STATUS_SUCCESS;
        }
    }

    public void setThirdAuthorize(boolean thirdAuthorize) {
        this.thirdAuthorize = thirdAuthorize;
    }

    public boolean updateAuthorizeStatus() {
        // Locking on this instance keeps the three reloads together for concurrent callers; other
        // methods read these fields without the lock.
        synchronized (this) {
            this.customerId = CustomerController.getInstance(this.context).getCustomerId();
            this.authorizeResult = loadAuthorizeResult();
            updateLocalKeyList();
        }

        return true;
    }

    /**
     * Reads the "keylist" JSON array from the cached key list file.
     */
    public boolean updateLocalKeyList() {
        String furl = this.dataDir + this.keyListFileName;
        String jsonStr = readFile(furl);

        try {
            // A missing or empty file leaves keyList as it was and still returns true. A parse
            // error returns false, possibly after keyList was already cleared and partly refilled.
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject jo = new JSONObject(jsonStr);
                JSONArray ja_keys = jo.getJSONArray("keylist");

                this.keyList.clear();
                for (int i = 0; i < ja_keys.length(); i++) {
                    JSONObject keyNode = ja_keys.getJSONObject(i);
                    KeyItem keyItem = new KeyItem();

                    keyItem.name = keyNode.getString("name");
                    keyItem.value = keyNode.getString("val");
                    try {
                        // vip is optional; if it is absent or not a boolean, the KeyItem default
                        // is kept.
                        keyItem.vip = keyNode.getBoolean("vip");
                    } catch (Exception e1) {
                    }
                    String name = keyItem.name;
                    try {
                        // This is used only for the log line: the first three characters are
                        // dropped, and names shorter than three characters are logged in full.
                        name = name.substring(3);
                    } catch (Exception e2) {
                    }
                    MyLog.d("AuthorizeController", "name:*" + name + ",val:******");
                    this.keyList.add(keyItem);
                }

            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public KeyItem getKeyByName(String name) {
        MyLog.d("AuthorizeController", "key:" + name);
        KeyItem key = null;
        int keyCount = this.keyList.size();

        if (keyCount < 1) {
            return null;
        }

        // The search starts at the offset from BaseUtils.getRamValue and wraps around, so when
        // several keys share a name, the offset decides which one is returned. For example, 4 keys
        // with offset 2 visit indexes 2, 3, 0 and 1.
        int index = BaseUtils.getRamValue(keyCount);

        for (int i = 0; i < keyCount; i++) {
            try {
                int idx = i + index;
                idx = idx % keyCount;

                key = (KeyItem) this.keyList.get(idx);
                if (name.equals(key.name)) {
                    MyLog.d("AuthorizeController", "getKey," + idx);
                    return key;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public ArrayList<String> getKeyList() {
        ArrayList<String> al = new ArrayList<>();
        int keyCount = this.keyList.size();
        KeyItem key;

        // Values are returned in file order, whatever their names.
        for (int i = 0; i < keyCount; i++) {
            try {
                key = (KeyItem) this.keyList.get(i);
                al.add(key.value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return al;
    }

    public ArrayList<String> getYouTubeKeyList() {
        ArrayList<String> KeyList = new ArrayList<>();
        int keyCount = this.keyList.size();
        KeyItem key;

        for (int i = 0; i < keyCount; i++) {
            try {
                key = (KeyItem) this.keyList.get(i);
                // Only keys whose name is exactly "youtube" are included.
                if (key.name.equals("youtube")) {
                    KeyList.add(key.value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return KeyList;
    }

    public String getKeyBaidu() {
        // The result is null when the list is empty or no key has this exact name.
        KeyItem key = getKeyByName("keyname2");
        if (key != null)
            return key.value;
        else
            return null;
    }

    public boolean updateKeyListConfigure() {
        String jsonStr = null;
        String jsonUrl = null;
        String downloadUrl = null;
        // keyListVer stays 0 if the remote document has no readable version, so any readable local
        // version then counts as current.
        Long keyListVer = 0L;
        Long lKeyListVer = 0L;

        boolean download = false;
        try {
            jsonUrl = SystemIntents.getKeyListUrl(this.context);
            URL url = new URL(jsonUrl);
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(10000);

            // If any step of the fetch fails, the method returns false before local files are
            // touched.
            InputStream inputStream = connection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            jsonStr = "";
            String readerLine;

            while ((readerLine = bufferedReader.readLine()) != null) {
                jsonStr += readerLine;
            }

            bufferedReader.close();
            inputStream.close();
        } catch (Exception e) {
            return false;
        }

        // Only a remote list with a readable version is a download candidate
        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject jo = new JSONObject(jsonStr);
                keyListVer = jo.getLong("version");
                MyLog.d("AuthorizeController", "remote ver:" + keyListVer + ",url:");
                // The download URL is the same URL as the version document, so the file downloaded
                // is that JSON itself.
                downloadUrl = jsonUrl;
            }
        } catch (Exception e) {
        }

        try {
            String furl = this.dataDir + this.keyListFileName;
            jsonStr = readFile(furl);

            JSONObject jo = new JSONObject(jsonStr);
            lKeyListVer = jo.getLong("version");
            MyLog.d("AuthorizeController", "local key version:" + lKeyListVer);

            // Equal versions also skip the update. A missing or unparsable local file lands in the
            // empty catch, so the download goes ahead.
            if (lKeyListVer >= keyListVer) {
                MyLog.d("AuthorizeController", "don't need update key configure");
                return true;
            }
        } catch (Exception e) {
        }
        download = true;

        try {
            if (download && !TextUtils.isEmpty(downloadUrl)) {
                String tmpDir = this.dataDir + "temp" + File.separator;
                // fs is the size Downloader reports; zero, which is also what any exception
                // produces, aborts the update.
                int fs = downloadFile(this.context, downloadUrl, tmpDir, 1, true);
                // The temp file name is the text after the last slash of the URL.
                String fName = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);

                if (fs <= 0) {
                    return false;
                }
                // Wait for the download to reach the expected size, then replace the local list
                for (int i = 0; i < 100; i++) {
                    // The loop polls up to 100 times at 6-second intervals, about ten minutes in
                    // total, until the temp file length equals fs.
                    Thread.sleep(1000 * 6);
                    String fFullName = this.dataDir + "temp" + File.separator + fName;
                    File tFile = new File(fFullName);
                    FileInputStream fis = null;
                    if (tFile.exists()) {
                        fis = new FileInputStream(tFile);
                        int fileLen = fis.available();
                        fis.close();

                        if (fileLen == fs) {
                            // The steps run in order: delete the old list, copy in the new one,
                            // then remove the temp file.
                            BaseUtils.deleteFile(this.dataDir + this.keyListFileName);
                            Thread.sleep(100);
                            BaseUtils.copyFile(this.dataDir + "temp" + File.separator + fName,
                                    this.dataDir + this.keyListFileName);
                            Thread.sleep(100);
                            BaseUtils.deleteFile(this.dataDir + "temp" + File.separator + fName);

                            return true;
                        }
                    }
                }

                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * threadCount and continued go to Downloader unchanged. Any exception during the size lookup
     * or the download yields 0.
     */
    private int downloadFile(Context context, String url, String destPath, int threadCount, boolean continued) {
        int fileLen = 0;

        try {
            File destDir = new File(destPath);
            Downloader downloader = new Downloader(context, url, destDir, threadCount, continued);
            fileLen = downloader.getFileSize();
            downloader.download(null);
        } catch (Exception e) {
            e.printStackTrace();
            fileLen = 0;
        }

        return fileLen;
    }

    /**
     * The file's lines are concatenated without line breaks; on an IOException, such as a missing
     * file, the text read so far is returned, which is empty if nothing was read.
     */
    private String readFile(String fullName) {
        String jsonStr = "";
        BufferedReader bufferedReader = null;
        FileInputStream fis = null;
        InputStreamReader isr = null;

        try {
            fis = new FileInputStream(fullName);
            isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
            bufferedReader = new BufferedReader(isr);

            String readerLine;
            while ((readerLine = bufferedReader.readLine()) != null) {
                jsonStr += readerLine;
            }

            bufferedReader.close();
            isr.close();
            fis.close();

            bufferedReader = null;
            isr = null;
            fis = null;
        } catch (IOException e) {
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return jsonStr;
    }

    public void setNetError(boolean netError) {
        // This value feeds the netError override in checkAuthorize.
        MyLog.e("AuthorizeController", "net error," + netError);
        this.netError = netError;
    }
}
