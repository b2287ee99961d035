/*
 * Keeps a downloaded open-apps list file, openapplist.json, in the cache directory current against
 * a remote update XML. Each run calls checkForUpdate, which counts calls. Once enough calls have
 * passed with the screen on and a network available, it resolves the update URL, compares the
 * remote and cached versions, and downloads and MD5-checks the new list into a temp folder. It
 * then copies the list and its XML over the cached copies and starts SemanticAnalyzeService with a
 * reload action. The update URL and package file name are instance fields set during one check and
 * read by later steps of the same check.
 */
package app.openapps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellator.aispeech.analyze.SemanticAnalyzeService;
import com.sellator.aispeech.authorize.CustomerController;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.download.Downloader;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.update.UpdateInfo;
import com.sellator.aispeech.update.UpdateInfoProvider;
import com.sellator.aispeech.utils.Md5Utils;

import app.device.AppConfig;

import java.io.File;
import java.io.FileInputStream;

public class OpenAppsUpdateTask implements Runnable {
    private boolean enabled = true;
	/**
	 * Static, so it is shared by every instance; run returns early while it is set.
	 */
	private static boolean isRunning = false;
	private int interval;
	/**
	 * Grows by 5 on each checkForUpdate call that passes the screen and network test, and a check
	 * runs once it reaches interval.
	 */
	private int counter;

	private Context context;
	/**
	 * Cache directory path ending in a separator, so file names are appended directly.
	 */
	private String cacheDir;
	/**
	 * Set by downloadAndVerify from the download URL and read by checkForUpdate when copying; it
	 * is empty when no valid name was found.
	 */
	private String packageFileName;
	private String updateXmlName;
    private String updateUrl;
    private final String appListFileName = "openapplist.json";

	public OpenAppsUpdateTask(Context context) {
		this.context = context;
		this.interval = AppConfig.OPEN_APPS_INTERVAL;
        // Starting counter at interval makes the very first call perform a check.
        this.counter = this.interval;
        this.cacheDir = context.getCacheDir().getAbsolutePath() + File.separator;
		this.packageFileName = "";
        this.updateXmlName = "open_apps_update.xml";
	}
	
	//////////////////////////
	// private
    private int downloadPackage(Context ctx, String sourcePath, String targetDir, int maxThreads, boolean real) {
        // Returns the size the Downloader reports before downloading, or 0 on any exception. The
        // download runs with a null listener; downloadAndVerify polls the file to see when it is
        // complete.
        try {
            File directory = new File(targetDir);
            Downloader downloader = new Downloader(ctx, sourcePath, directory, maxThreads, real);
            int fileSize = downloader.getFileSize();
            downloader.download(null);
            return fileSize;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns false if the remote info cannot be read, if this app's versionCode is below the
     * required minimum, or on any exception. Example: a minimum of "1.2.3" becomes 123, so a
     * versionCode of 120 returns false. A failure reading the package info skips the minimum check
     * instead of failing.
     */
    private boolean isNewerVersionAvailable() {
        try {
            boolean returnFlag = false;
            int minAiVersionInt;
            UpdateInfo updateInfo = UpdateInfoProvider.getUpdateInfo(this.updateUrl);
            if (updateInfo != null) {
                String remoteVersion = updateInfo.getVersion();
                String minAiVersionStr = updateInfo.getMinAiVersion();
                if (!TextUtils.isEmpty(minAiVersionStr)) {
                    minAiVersionStr = minAiVersionStr.replace(".", "");
                }
                minAiVersionInt = BaseUtils.parseString2Int(minAiVersionStr);
                try {
                    int currentVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    if (currentVersionCode < minAiVersionInt) {
                        return false;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                String localVersion = "";
                // The cached XML from the last applied update supplies the local version; without
                // it, localVersion stays empty.
                UpdateInfo localUpdateInfo = UpdateInfoProvider.getUpdateInfoLocal(this.cacheDir + this.updateXmlName);
                if (localUpdateInfo != null) {
                    localVersion = localUpdateInfo.getVersion();
                }
                returnFlag = isVersionNewer(remoteVersion, localVersion);
            }
            return returnFlag;
        } catch (Exception ex2) {
            ex2.printStackTrace();
            return false;
        }
    }

    /**
     * Fetches the update info again and downloads the list file, named by the last segment of its
     * URL, into cacheDir/temp/. Returns true only after the MD5 matches and the update XML itself
     * has been downloaded into temp for checkForUpdate to copy.
     */
    private boolean downloadAndVerify() {
        try {
            this.packageFileName = "";
            UpdateInfo updateInfo = UpdateInfoProvider.getUpdateInfo(this.updateUrl);
            if (updateInfo != null) {
                String downloadUrl = updateInfo.getUrl();
                String expectedMd5 = updateInfo.getMd5();
                String tempDir = this.cacheDir + "temp/";
                this.packageFileName = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
                // Rejects names that would not stay a single file inside temp, such as ".." or
                // anything containing a slash.
                if (!isPlainFileName(this.packageFileName)) {
                    this.packageFileName = "";
                    return false;
                }
                int expectedSize = downloadPackage(this.context, downloadUrl, tempDir, 1, true);
                if (expectedSize > 0) {
                    // wait until the downloaded file reaches the expected size
                    int waitCount = 0;
                    // Polls every 6 seconds, at most 100 times (about 10 minutes), and stops once
                    // the file exists and its available byte count equals the reported size. After
                    // the limit, it goes on to the MD5 check anyway.
                    while (waitCount < 100) {
                        Thread.sleep(6000L);
                        waitCount++;
                        File downloadedFile = new File(tempDir + this.packageFileName);
                        if (!downloadedFile.exists()) {
                            continue;
                        }
                        FileInputStream fileInputStream = new FileInputStream(downloadedFile);
                        int availableBytes = fileInputStream.available();
                        fileInputStream.close();
                        if (availableBytes == expectedSize) {
                            break;
                        }
                    }
                    String actualMd5 = Md5Utils.getFileMD5(new File(tempDir + this.packageFileName)).toUpperCase();
                    String expectedMd5Upper = expectedMd5.toUpperCase();
                    MyLog.d("OpenAppsUpdateTask", "openApps package md5:" + actualMd5 + ", request md5:" + expectedMd5Upper);
                    // Both sides are upper-cased first so hex letter case does not matter, and
                    // contains accepts an expected value that has extra text around the hash.
                    if (expectedMd5Upper.contains(actualMd5)) {
                        String remoteJsonUrl = this.updateUrl;
                        // The old temp XML is removed before the update XML is downloaded into
                        // temp. Both candidate URLs end in open_apps_update.xml, matching
                        // updateXmlName, which checkForUpdate copies from temp. This download is
                        // not polled; the fixed 5-second sleep is the only wait before returning.
                        BaseUtils.deleteFile(tempDir + this.updateXmlName);
                        downloadPackage(this.context, remoteJsonUrl, tempDir, 1, true);
                        Thread.sleep(5000L);
                        return true;
                    }
                    return false;
                }
                return false;
            }
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Prefers a per-customer URL built from the CustomerController id, or from the system channel
     * ID when that id is empty. The per-customer URL is used only if update info can be read from
     * it; otherwise the global default URL is returned.
     */
    private String resolveUpdateUrl() {
        // check aispeech config first
        String customerId = CustomerController.getInstance(context).getCustomerId();
        // then by system's channel id
        if (TextUtils.isEmpty(customerId)) {
            customerId = BaseUtils.getChannelID(context);
        }
        String customUrl;
        if (!TextUtils.isEmpty(customerId)) {
            customUrl = String.format("http://updates.example/apks/aispeech/openapps/global/%s/open_apps_update.xml", customerId);
            boolean updateExist = false;
            try {
                UpdateInfo updateInfo = UpdateInfoProvider.getUpdateInfo(customUrl);
                if (updateInfo != null) {
                    updateExist = true;
                } else {
                    MyLog.d("AISpeech", "got jar update channel failed, use default url");
                }
            } catch (Exception ignored) {
            }

            if (updateExist) {
                return customUrl;
            }
        }

        // not specified, use default(original) url
        customUrl = "http://updates.example/apks/aispeech/openapps/global/open_apps_update.xml";
        return customUrl;
    }

    /**
     * Example: "openapplist.json" passes, while "..", "a/b.json" and "a\b.json" fail.
     */
    private static boolean isPlainFileName(String name) {
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            return false;
        }
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && new File(name).getName().equals(name);
    }

    /**
     * Compares versions by removing the dots and comparing the remaining digits as longs: "1.2.1"
     * becomes 121 and "1.2.0" becomes 120, so 1.2.1 counts as newer.
     */
    private boolean isVersionNewer(String remote, String local) {
        String remoteNum = remote;
        if (!TextUtils.isEmpty(remoteNum)) {
            remoteNum = remoteNum.replace(".", "");
        }
        String localNum = local;
        if (!TextUtils.isEmpty(localNum)) {
            localNum = localNum.replace(".", "");
        }
        return BaseUtils.parseString2Long(remoteNum) > BaseUtils.parseString2Long(localNum);
    }

    /**
     * Called only after the new list and XML have been copied into the cache directory; the
     * asr.action extra carries the reload action.
     */
    private void notifyAppListReload(Context context) {
        Intent intent = new Intent(context, SemanticAnalyzeService.class);
        Bundle bundle = new Bundle();
        bundle.putString("asr.action", "asr.action.reload.open.apps");
        intent.putExtras(bundle);
        context.startService(intent);
    }


	//////////////////////////
	// public
	// check for update (use sync mode)
    public synchronized void checkForUpdate() {
        // With the screen off or no network, counter is reset to the interval, so the first call
        // after conditions recover checks at once; counter is not incremented on that path.
        // Otherwise, with an interval of 30, a check runs on every sixth call.
        try {
            // check for screen on/off(saving power)
            if (!BaseUtils.isScreenOn(this.context) || !BaseUtils.isNetworkAvailable(this.context)) {
                counter = AppConfig.OPEN_APPS_INTERVAL;
                return;
            }
            // check for time interval
            if (counter >= interval) {
                counter = 0;
                this.updateUrl = resolveUpdateUrl();
                boolean newVersionExists = isNewerVersionAvailable();
                if (newVersionExists && downloadAndVerify()) {
                    // start apply
                    BaseUtils.deleteFile(this.cacheDir + this.appListFileName);
                    BaseUtils.deleteFile(this.cacheDir + this.updateXmlName);
                    Thread.sleep(3000L);
                    BaseUtils.copyFile(this.cacheDir + "temp/" + this.packageFileName, this.cacheDir + this.appListFileName);
                    BaseUtils.copyFile(this.cacheDir + "temp/" + this.updateXmlName, this.cacheDir + this.updateXmlName);
                    Thread.sleep(100L);
                    BaseUtils.deleteFile(this.cacheDir + "temp/" + this.updateXmlName);
                    notifyAppListReload(this.context);
                }
            }
            // increate counter
            counter += 5;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	@Override
	public void run() {
		// checkForUpdate catches its own exceptions, so the flag is cleared after each pass.
		if (isRunning) {
			MyLog.d("OpenAppsUpdateTask", "The last task is not finished yet. Just return.");
			return;
		}
		
	    isRunning = true;
	    checkForUpdate();
		isRunning = false;
	}
}
