/*
 * Drives a companion control app through a bound AIDL service and keeps a locally cached
 * live-channel list current. The constructor picks the companion package and the valid flag from
 * the device channel ID. connectService binds to that package, and the ServiceConnection callbacks
 * set service and connected. Each remote-facing public method follows one pattern: if not
 * connected, call ensureConnected and sleep 500 ms for the asynchronous callback. It then rechecks
 * connected and returns null or false when still unbound or when the call throws. init is meant to
 * run first, since it starts binding, creates the temp download folder and sets authorized.
 */
package com.sellator.third;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.download.Downloader;
import com.sellator.aispeech.log.MyLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

import aidl.IJupiterService;

public class JupiterController {

    private static JupiterController sharedInstance = null;
    /**
     * Channel IDs the constructor compares with BaseUtils.getChannelID; any other ID leaves the
     * controller invalid and on the default package.
     */
    public static String EV_CUSTOMER_ID = "060006", EV6_CUSTOMER_ID = "060018", EVX_CUSTOMER_ID = "060029";
    public static String EV11_CUSTOMER_ID = "060031";
    public static String EV10_CUSTOMER_ID = "060027";
    /**
     * Candidate companion packages; the one used depends on the channel ID and, for
     * APP_TOOLS_EV10_CONTROL, on whether it is installed.
     */
    public static final String APP_TOOLS_EV_CONTROL =  "com.android.evpadv5.ai";
    public static final String APP_TOOLS_EV6_CONTROL =  "com.android.evpadv6.ai";
    public static final String APP_TOOLS_EV10_CONTROL =  "com.android.evpadv6.ai618";

    private Context context;
    private boolean connected;
    /**
     * True only for the five listed channel IDs; hasApps requires it and isValid reports it.
     */
    private boolean valid;
    /**
     * Set true by updateAuthorize, which init calls; checkAuthorize reports it.
     */
    private boolean authorized;
    /**
     * App cache directory with a trailing separator, so file names and "temp/" can be appended
     * directly.
     */
    private String cacheDir;
    private String appPackage;
    /**
     * The cached channel list, and the JSON whose v_code records that list's version; both live in
     * cacheDir.
     */
    private final String liveListFileName = "jupiter_livelist.json";
    private final String liveVersionFileName = "jupiter_liveversion.json";

    private JupiterController(Context context) {
        this.context = context;
        this.connected = false;
        this.valid = false;
        this.authorized = false;
        cacheDir = context.getCacheDir().getAbsolutePath() + File.separator;
        appPackage =  APP_TOOLS_EV_CONTROL;
        String customerID = BaseUtils.getChannelID(this.context);
        // Example: ID 060029 selects APP_TOOLS_EV6_CONTROL, or APP_TOOLS_EV10_CONTROL when that
        // package is installed, while ID 060006 keeps APP_TOOLS_EV_CONTROL. The choice is made
        // once for the singleton, so installing a package later changes nothing for this instance.
        if (EV6_CUSTOMER_ID.equals(customerID) || EVX_CUSTOMER_ID.equals(customerID) || EV11_CUSTOMER_ID.equals(customerID)|| EV10_CUSTOMER_ID.equals(customerID)) {
        	appPackage = APP_TOOLS_EV6_CONTROL;
        	if (BaseUtils.checkPackageInstalled(this.context, APP_TOOLS_EV10_CONTROL)) {
        	   appPackage = APP_TOOLS_EV10_CONTROL;
        	}
        }

        if (EV_CUSTOMER_ID.equals(customerID) || EV6_CUSTOMER_ID.equals(customerID) || EVX_CUSTOMER_ID.equals(customerID) || EV11_CUSTOMER_ID.equals(customerID) || EV10_CUSTOMER_ID.equals(customerID)) {
            this.valid = true;
        }
    }

    /**
     * Returns the size the Downloader reports before downloading, or 0 on any exception.
     * updateLiveConfigure takes this as the expected length, polls the saved file until it
     * matches, and treats 0 or less as failure.
     */
    private int downloadFile(Context context, String url, String filePath, int threadNum, boolean isRebreakpoint) {
        try {
            File saveDir = new File(filePath);
            Downloader loader = new Downloader(context, url, saveDir, threadNum, isRebreakpoint);
            int fileSize = loader.getFileSize();
            loader.download(null);

             return fileSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Joins the file's lines with no separators, which keeps JSON intact. A missing or unreadable
     * file yields "", which makes the caller's JSON parse throw.
     */
    private String readFile(String path) {
        String res = "";
        BufferedReader reader = null;
        try{
           FileInputStream fin = new FileInputStream(path);
           InputStreamReader isr = new InputStreamReader(fin, "UTF-8");
           reader = new BufferedReader(isr);
           String line;
           while ((line = reader.readLine()) != null) {
               res += line;
           }
           reader.close();
           fin.close();
           isr.close();
        } catch(IOException e) {
        } finally{ 
           if(null != reader) {
              try{
                  reader.close();
              } catch (IOException e) {
                  e.printStackTrace();
              }        
           }
        }
        return res;
    }

    /**
     * Rebinds only when not connected. Binding is asynchronous, so connected is still false when
     * this returns, which is why callers sleep before rechecking.
     */
    private void ensureConnected() {
    	if(!this.connected) {
    		if(null != this.service) {
    			MyLog.d("JupiterController", "reconnect-----");
    			releaseService();
    		}
    		else {
    			MyLog.d("JupiterController", "reinit-----");
    		}
    		connectService();
    	}
    }   
    
    IJupiterService service;
    private ServiceConnection boundConn = null;
    
    private void connectService(){
    	ServiceConnection conn = null;
        // Drops any earlier binding first, so only one connection is held at a time.
        if(null != boundConn) {
        	try {
        		context.unbindService(boundConn);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        	boundConn = null;
        }
    	
        // If the chosen companion package is not installed, nothing is bound, and every remote
        // method then returns null or false.
        if(!BaseUtils.checkPackageInstalled(this.context, appPackage)) {
        	connected = false;
        	return;
        }	
        Intent intent = new Intent();
        intent.setAction("com.aidl.serverproject.remoteserver.RemoteServer");
        intent.setPackage(appPackage);
        conn = new ServiceConnection() {
        	public void onServiceDisconnected(ComponentName name) {
        		MyLog.i("JupiterController", "onServiceDisconnected");
        		connected = false;
                try {
                	if(null != service) {
	      				service = null;
	      		   	}
	            	} catch (Exception e) {
	            		service = null;
	            		e.printStackTrace();
        	   	}
            	}

            	public void onServiceConnected(ComponentName name, IBinder boundService) {
            		MyLog.i("JupiterController","onServiceConnected");
            		service = IJupiterService.Stub.asInterface(boundService);
            		connected = true;
            	}
        };

        try {
        	context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        	// Kept only when bindService does not throw, so the next call knows what to unbind.
        	boundConn = conn;
        } catch (Exception e) {
        	e.printStackTrace();
        	service = null;
        }        
    }

    private void releaseService() {
        // Clears service only while connected; connected always ends false.
        if(connected) {
        	try {
                  if(null != service) {
        			service = null;
        		}
            	} catch (Exception e) {
        			e.printStackTrace();
           	}
        }
        connected  = false;
    }

    /**
     * The first caller's Context is kept, and it fixes cacheDir, appPackage and valid for the life
     * of the process.
     */
    public static JupiterController getInstance(Context context) {
        synchronized (JupiterController.class) {
            if (sharedInstance == null) {
                sharedInstance = new JupiterController(context);
            }
        }
        return sharedInstance;
    }

    public boolean checkAuthorize() {
        return this.authorized;
    }

    /**
     * Sends {"type": keyType, "obj": keyValue} as a JSON string; e.g. keyType 3 with "home" gives
     * {"type":3,"obj":"home"}. Returns the service's string reply, or null when unbound or on
     * failure.
     */
    public String controlApp(int keyType, String keyValue) {
        MyLog.d("JupiterController", "key:" + keyValue);
    	try {
    		if(!connected) {
    			this.ensureConnected();
    			Thread.sleep(500);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

        try {
    		if(!connected) {
    			return null;
    		}

    		JSONObject json = new JSONObject();
    		json.put("type", keyType);
    		json.put("obj", keyValue);

    		return this.service.controlApp(json.toString());
    	} catch (RemoteException ex) {
    		ex.printStackTrace();
    	} catch (Exception ex){
    		ex.printStackTrace();
    	}
    	return null;
    }

    public String getAppPackage() {
    	return this.appPackage;
    }

    public String getLiveChannelList() {
        try {
    		if(!connected) {
    			this.ensureConnected();
    			Thread.sleep(500);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

        try {
    		if(!connected) {
    			return null;
    		}

    		return service.getLiveChannelList();
    	} catch (RemoteException ex) {
    		ex.printStackTrace();
    	}  catch (Exception ex) {
    			ex.printStackTrace();
    	}

    	return null;
    }

    public String getPlaybackChannelList() {
        try {
    		if(!connected) {
    			this.ensureConnected();
    			Thread.sleep(500);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

        try {
    		if(!connected) {
    			return null;
    		}

    		return service.getPlaybackChannelList();
    	} catch (RemoteException ex) {
    			ex.printStackTrace();
    	}  catch (Exception ex) {
    		ex.printStackTrace();
    	}

    	return null;
    }

    /**
     * Identifies this app to the service by package name and versionCode; 182 is sent if the
     * version lookup throws.
     */
    public String getStbAuth() {
        String appName = context.getPackageName();
        int localVersion = 182;
        try {
            localVersion = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
    		if(!connected) {
    			this.ensureConnected();
    			Thread.sleep(500);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

    	try {
    		if(!connected) {
    			MyLog.d("JupiterController", "connect failed");
    			return null;
    		}

    		return service.getStbAuth(appName, localVersion);
    	} catch (RemoteException e) {
    		e.printStackTrace();
    	}

    	return null;
    }

    /**
     * True only when the channel ID is one of the listed ones and the chosen package is installed;
     * it does not bind.
     */
    public boolean hasApps() {
        if(!valid) {
            return false;
        }
        if (BaseUtils.checkPackageInstalled(this.context, appPackage)) {
            return true;
        }
        return false;
    }

    /**
     * Binding starts first so it can complete in the background. Then the temp folder that
     * updateLiveConfigure downloads into is created, and authorized is set. Always returns true.
     */
    public boolean init() {
        this.ensureConnected();
        BaseUtils.checkFolderExist(cacheDir + "temp/", true);
        this.updateAuthorize();
        return true;
    }

    public boolean installAppByName(String appName) {
        MyLog.d("JupiterController", "key:" + appName);
    	try {
    		if(!connected) {
    			this.ensureConnected();
    			Thread.sleep(500);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

        try {
    		if(!connected) {
    			return false;
    		}

    		return service.installAppByName(appName);
    	} catch (RemoteException ex) {
    		ex.printStackTrace();
    	}
    	return false;

    }

    public boolean isValid() {
        return this.valid;
    }

    public boolean openChatgpt(String openType) {
        try {
    		if(!connected) {
    			this.ensureConnected();
    			Thread.sleep(500);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

        try {
    		if(!connected) {
    			return false;
    		}

    		return service.openChatgpt(openType);
    	} catch (RemoteException ex) {
    		ex.printStackTrace();
    	}

    	return false;
    }

    public boolean openLive(String t, String obj, String num) {
    	try {
    		if(!connected) {
    			this.ensureConnected();
    			Thread.sleep(500);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

    	try {
    		if(!connected) {
    			return false;
    		}
    		return service.openLive(t, obj, num);
    	} catch (RemoteException ex) {
    		ex.printStackTrace();
    	}  catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	return false;
    }

    public boolean openLookBack(String token, String liveNum) {
        try {
    		if(!connected) {
    			this.ensureConnected();
    			Thread.sleep(500);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

        try {
    		if(!connected) {
    			return false;
    		}
    		return service.openLookBack(token, liveNum);
    	} catch (RemoteException ex) {
    		ex.printStackTrace();
    	}
    	return false;
    }

    /**
     * Passes token and d to the service's openLookBack.
     */
    public boolean openPlayback(String token, String d, String liveNum) {
        try {
    		if(!connected) {
    			this.ensureConnected();
    			Thread.sleep(500);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

    	try {
    		if(!connected) {
    			return false;
    		}
    		return service.openLookBack(token, d);
    	} catch (RemoteException ex) {
    		ex.printStackTrace();
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	return false;
    }

    public boolean openVod(String vid, String type, String keyType) {
        try {
    		if(!connected) {
    			this.ensureConnected();
    			Thread.sleep(500);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

    	try {
    		if(!connected) {
    			return false;
    		}
    		return service.openVod(vid, type, keyType);
    	} catch (RemoteException ex) {
    		ex.printStackTrace();
    	}
    	return false;
    }

    /**
     * Marks the controller authorized and reports success, with no condition.
     */
    public boolean updateAuthorize() {
    	this.authorized = true;
        return true;
    }

    /**
     * Returns true when the cached list is already current or has been replaced. Returns false
     * when the companion app is missing, the fetch or download fails, or the file never reaches
     * the expected size. It blocks the calling thread, for up to about ten minutes per polling
     * loop.
     */
    public boolean updateLiveConfigure() {
        int fileSize = 0;
        String url = "";
        long v_code = 0;
        try {
            if(!BaseUtils.checkPackageInstalled(this.context, appPackage)) {
                return false;
            }
            // The remote descriptor gives the newest list version (v_code) and its download
            // address (v_url).
            URL urllink = new URL("http://live-config.example/file/newlivelist.json");
            URLConnection conn = urllink.openConnection();
            conn.setConnectTimeout(10000);
            InputStream is = conn.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
            String sline = "";
            String ssresult = "";
            while ((sline = br.readLine()) != null) {
                ssresult += sline;
            }
            br.close();
            is.close();
            // Marks that the descriptor was fetched. If anything above throws, fileSize stays 0,
            // the download phase is skipped, and the method returns false.
            fileSize = 1;
            try {
               // A body that is empty or lacks v_code or v_url leaves url empty; v_code also stays
               // 0 unless both keys were read.
               if (!TextUtils.isEmpty(ssresult)) {
                   JSONObject json = new JSONObject(ssresult);
                   long remoteVersion = json.getLong("v_code");
                   url = json.getString("v_url");
                   MyLog.d("JupiterController", "remote ver:" + remoteVersion + ",url:" + url);
                   v_code = remoteVersion;
               }
            } catch (Exception e) {
            }

            // e.g. local 7 with remote 7 returns true without downloading, while local 5 with
            // remote 7 falls through. A missing or malformed version file throws and is swallowed,
            // so the download proceeds. If the remote v_code was not read it stays 0, so any
            // readable local version returns true.
            try {
                String strFile = cacheDir + liveVersionFileName;
                String sversion = readFile(strFile);
                JSONObject json = new JSONObject(sversion);
                long lversion = json.getLong("v_code");
                MyLog.d("JupiterController", "local live version:" + lversion);
                if(lversion >= v_code) {
                    MyLog.d("JupiterController", "don't need update live configure");
                    return true;
                }
            } catch (Exception e) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try{
            // Proceeds only when the descriptor was fetched and named a download address.
            if(0 != fileSize && !TextUtils.isEmpty(url)) {
                fileSize = downloadFile(this.context, url, cacheDir + "temp/", 1, true);
                // The name under temp/ is the text after the last '/'; e.g. a path ending in
                // /list/live_7.json saves as live_7.json.
                String fileName = url.substring(url.lastIndexOf('/') + 1);
                //下载文件不成功
                if (fileSize <= 0) {
                    return false;
                }
                // Polls up to 100 times, 6 s apart, until the saved file's length equals the size
                // reported by downloadFile. If it never matches, the method returns false and the
                // cached list is left as it was.
                for (int i = 0; i < 100; i++) {
                    Thread.sleep(6000);
                    String filePath = cacheDir+"temp/" + fileName;
                    File file = new File(filePath);
                    if (!file.exists()) {
                        continue;
                    }
                    FileInputStream fis = new FileInputStream(file);
                    // available() on a freshly opened stream serves as the file length.
                    int length = fis.available();
                    fis.close();
                    if (length == fileSize) {
                        String strtarFile = cacheDir + liveListFileName;
                        // Replaces the cached list by deleting and then copying, so the list is
                        // absent briefly in between.
                        BaseUtils.deleteFile(strtarFile);
                        Thread.sleep(100);
                        strtarFile = cacheDir + liveListFileName;
                        BaseUtils.copyFile(cacheDir+"temp/" + fileName, strtarFile);
                        //更新直播频道版本

                        String versionUrl = "http://live-config.example/file/newlivelist.json";
                        // Fetches the same descriptor read at the start, so the stored version
                        // file holds the v_code the next call compares against.
                        fileSize = downloadFile(this.context, versionUrl, cacheDir + "temp/", 1, true);
                        fileName = versionUrl.substring(versionUrl.lastIndexOf('/') + 1);
                        //下载文件不成功
                        if (fileSize <= 0) {
                            return false;
                        }

                        // Same polling as above. The method returns true after this loop even if
                        // the version file never reaches full size. In that case the old version
                        // file, or none, remains, and the next call downloads the list again.
                        for (int i1 = 0; i1 < 100; i1++) {
                            Thread.sleep(6000);
                            filePath = cacheDir + "temp/" + fileName;
                            file = new File(filePath);
                            if (!file.exists()) {
                                continue;
                            }
                            fis = new FileInputStream(file);
                            length = fis.available();
                            fis.close();
                            if (length == fileSize) {
                                strtarFile = cacheDir + liveVersionFileName;
                                BaseUtils.deleteFile(strtarFile);
                                Thread.sleep(100);
                                strtarFile = cacheDir + liveVersionFileName;
                                BaseUtils.copyFile(cacheDir + "temp/" + fileName, strtarFile);
                                break;
                            }
                        }
                        return true;
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return false;
    }

    /**
     * Sends {"type": type, "index": index}; e.g. type 1 and index 4 give {"type":1,"index":4}.
     */
    public boolean vodPlayerCtl(int type, int index) {
        MyLog.d("JupiterController", "key:" + index);
    	try {
    		if(!connected) {
    			this.ensureConnected();
    			Thread.sleep(500);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

        try {
    		if(!connected) {
    			return false;
    		}

    		JSONObject json = new JSONObject();
    		json.put("type", type);
    		json.put("index", index);

    		return this.service.vodPlayerCtl(json.toString());

    	} catch (RemoteException ex) {
    		ex.printStackTrace();
    	}  catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	return false;

    }

    /**
     * Sends {"num": num, "col": col} and returns the service's boolean, or false when unbound or
     * on failure.
     */
    public boolean vodSelectCtl(int num, int col) {
        MyLog.d("JupiterController", "key:" + num + "," + col);
    	try {
    		if(!connected) {
    			this.ensureConnected();
    			Thread.sleep(500);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

        try {
    		if(!connected) {
    			return false;
    		}

    		JSONObject json = new JSONObject();
    		json.put("num", num);
    		json.put("col", col);

    		return this.service.vodSelectCtl(json.toString());

    	} catch (RemoteException ex) {
    		ex.printStackTrace();
    	}  catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	return false;

    }
}
