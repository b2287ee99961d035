/*
 * Checks a server for a newer build of one package and, if one is found, shows an update panel as
 * an overlay window with a countdown and a button that starts the APK download. checkUpdate
 * fetches the UpdateInfo on a background thread, then posts the outcome to showHandler, which runs
 * on the thread that constructed this object. Message 1 builds and adds the window in showDialog;
 * any other message quits that looper. When overlay permission is missing, a second copy of the
 * panel is built, and timerHandler keeps re-adding both windows on top until removeDialog sends
 * message 2.
 */
package app.update;

import android.content.Context;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellator.aispeech.appmanager.MyImageView;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.update.UpdateInfo;
import com.sellator.aispeech.update.UpdateInfoProvider;
import com.sellator.aispeech.utils.ScreenUtils;
import com.sellator.aispeechgl.R;

import java.io.File;

import app.update2.ApkDownloadTask;
import app.update2.DownloadProgressDialog;

public class UpdateDialog {

	// auto update dialog
	private Context context = null;
	/**
	 * Set from the fetched UpdateInfo in checkUpdate; a non-empty value is what makes showDialog
	 * fill in the name, version and description text.
	 */
	private String downloadUrl = null;
	private boolean forceUpdate = false;
	private UpdateInfo updateInfo;
	private String packageName = null;
	private String logTag = "AppInstall";

	public UpdateDialog(Context context, boolean forceUpdate, String packageName) {
		this.context = context;
		this.forceUpdate = forceUpdate;
		this.packageName = packageName;
		this.downloadUrl = null;
	}

	/**
	 * Bound to the constructing thread's looper; it only drives the once-per-second countdown.
	 */
	Handler handler = new Handler();

	/* 画面FLAG 寿命 */
	private int count_down = 20;
	
	/**
	 * Created with no explicit looper, so it runs on the thread that built this object, which must
	 * have a prepared looper. Message 1 means update info arrived; 2 (no info), 3 (no network) and
	 * 0 (the fetch threw) all reach the default branch.
	 */
	Handler showHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			System.out.println("msg:" + msg);
			switch (msg.what) {
			case 1:
				showDialog();
				break;

			default:
				// no network, no update info or an error: nothing more runs on this looper
				getLooper().quit();
				break;
			}

		}
	};
	/**
	 * dialogView is null whenever no main panel is shown, so removeDialog does its work only once
	 * per panel.
	 */
	LinearLayout dialogView = null;
	/**
	 * Second copy of the panel, built only when overlay permission is missing and re-added by
	 * timerHandler message 3.
	 */
	LinearLayout fallbackView = null;
	TextView titleView = null;
	TextView fallbackTitleView = null;
	MyImageView iconView = null;
	MyImageView fallbackIconView = null;
	WindowManager mWinManager = null;
	/**
	 * Copy of the main window params, set only in the no-permission path so message 1 can re-add
	 * dialogView.
	 */
	WindowManager.LayoutParams dialogParams = null;
	WindowManager.LayoutParams fallbackParams = null;
	/**
	 * Reposts itself first, then shows the remaining seconds in the title. count_down starts at
	 * 20, so titles read 20 down to 0. On the 21st run the counter hits -1, the repeat is
	 * cancelled, the counter is reset to 20 and the panel is removed, about 21 seconds after it
	 * appeared.
	 */
	private Runnable countDownRunnable = new Runnable() {
		@Override
		public void run() {
			handler.postDelayed(countDownRunnable, 1000);
			if (dialogView != null && mWinManager != null && titleView != null) {
				String str = context.getString(R.string.installApp_oem) + "-        " + count_down 
						+ context.getString(R.string.update_auto_cancel_notice);
				
				titleView.setText(str);
				if (fallbackTitleView != null) {
					fallbackTitleView.setText(str);
				}
			}
			count_down--;

			if (count_down < 0) {
				// Cancels the run just posted at the top of this method, which ends the cycle.
				handler.removeCallbacks(countDownRunnable);
				count_down = 20;
				removeDialog();
			}
		}
	};
	/**
	 * Removes the main panel, ignoring failures such as a view that is no longer attached, and
	 * sends message 2 so the re-add loops stop and the fallback panel goes too. Later calls from
	 * the button, back key or countdown then do nothing.
	 */
	private void removeDialog() {
		if (dialogView != null && mWinManager != null) {
			try {
				mWinManager.removeView(dialogView);
			} catch (Exception e) {
			}
			timerHandler.sendEmptyMessage(2);
			dialogView = null;
		}
	}
	/**
	 * Period in ms for re-adding the windows in the no-permission path; the fallback copy first
	 * appears at half of it, 1750 ms.
	 */
	private int displayDuration = 3500; // 整个展示的时间
	/**
	 * Static, so every UpdateDialog shares it: once message 2 sets it, pending re-adds of any
	 * instance stop until showDialog clears it.
	 */
	private static boolean dismissed = false;
    /**
     * Message 1 re-adds the main panel and message 3 the fallback panel, and each reschedules
     * itself every displayDuration ms while not dismissed. Removing and adding again places the
     * window above any added since. Message 2 stops both loops and removes the fallback panel.
     */
    private final Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:{
                    if (!dismissed) {
                    	try {
	                        if (mWinManager != null && dialogView != null) {
	                            // WindowManager rejects adding a view that is already attached, so
	                            // it is removed first.
	                            if (dialogView.isAttachedToWindow()) {
	                                mWinManager.removeView(dialogView);
	                                mWinManager.addView(dialogView, dialogParams);
	                            } else {
	                                mWinManager.addView(dialogView, dialogParams);
	                            }
	                            dialogView.bringToFront();
	                        }
                    	} catch (Exception e) {
                    	}
                        // Rescheduled even when the add failed, so the loop only ends through
                        // message 2.
                        timerHandler.sendEmptyMessageDelayed(1, displayDuration);
                    }
                    break;
                }
                case 2: {
                    timerHandler.removeMessages(1);
                    timerHandler.removeMessages(3);
                    dismissed = true;
					if (mWinManager != null && fallbackView != null) {
						try {
							mWinManager.removeView(fallbackView);
						} catch (Exception e) {
							
						}
						fallbackView = null;
					}
                    break;
                }
                case 3: {
                    if (!dismissed) {
                    	try {
	                        if (mWinManager != null && fallbackView != null) {
	                            if (fallbackView.isAttachedToWindow()) {
	                                mWinManager.removeView(fallbackView);
	                                mWinManager.addView(fallbackView, fallbackParams);
	                            } else {
	                                mWinManager.addView(fallbackView, fallbackParams);
	                            }
	                            fallbackView.bringToFront();
	                        }
                    	} catch (Exception e) {
                    	}
                        timerHandler.sendEmptyMessageDelayed(3, displayDuration);
                    }
                    break;
                }
            }
        }
    };

	/**
	 * Does nothing when the info marks the download as not valid. Otherwise it saves into the
	 * external Download folder, or into the app cache folder when the folder check fails, naming
	 * the file after the URL's last segment.
	 */
	private void downloadApk() {
		if (!updateInfo.getValidDownload()) {
			return;
		}
		if (TextUtils.isEmpty(downloadUrl)) {
			downloadUrl = updateInfo.getUrl();
		}
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator
				+ "Download"
				+ File.separator;

		if (!BaseUtils.checkFolderExist(path, true)) {
			path = context.getCacheDir().toString() + File.separator;
		}

		DownloadProgressDialog pd = new DownloadProgressDialog(context,
				path, getFileName(downloadUrl));

		// The same folder and file name are given to both the progress dialog and the download
		// task.
		new ApkDownloadTask(pd).execute(downloadUrl, path,
				getFileName(downloadUrl));
	}

	/**
	 * 获取url最后的字符串
	 * 
	 * @param url
	 * @return the last path segment of the url, or null for an empty url
	 */
	private String getFileName(String url) {
		String fileName = null;
		if (url != null && url.length() > 0) {
			String[] temps = url.split("/");
			fileName = temps[temps.length - 1];
		}

		return fileName;
	}

	/**
	 * 判断当前网络是否连接
	 */
	public static boolean isNetworkConnected(Context context) {
		// True as soon as any network reports CONNECTED. A missing service gives false, and any
		// exception, such as a null array, is logged and also gives false.
		boolean ret = false;
		try {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (mConnectivityManager != null) {

				NetworkInfo[] tempInfos = mConnectivityManager
						.getAllNetworkInfo();

				for (int i = 0; i < tempInfos.length; i++) {
					if (tempInfos[i] != null
							&& tempInfos[i].getState() == NetworkInfo.State.CONNECTED) {

						ret = true;
						break;
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}


	/**
	 * Returns at once; the fetch runs on a new thread and its outcome returns through showHandler.
	 * With an empty packageName, no message is sent.
	 */
	public void checkUpdate() {
		System.out.println("checkDownload");
		System.out.println("check");
		Thread updateThread = new Thread() {
			public void run() {
				// Message 3 reaches showHandler's default branch and quits its looper.
				if (!isNetworkConnected(context)) {
					showHandler.sendEmptyMessage(3);
					return;
				}
				if (!TextUtils.isEmpty(packageName)) {
					try {
						// updateInfo is written here on the worker thread and read in showDialog
						// after message 1, which is sent only when it is non-null.
						updateInfo = UpdateInfoProvider.getUpdateInfo(packageName);
						if (updateInfo != null) {
							downloadUrl = updateInfo.getUrl();
							showHandler.sendEmptyMessage(1);
						} else {
							showHandler.sendEmptyMessage(2);
						}
					} catch (Exception e) {
						e.printStackTrace();
						showHandler.sendEmptyMessage(0);
					}
				}
			}
		};

		updateThread.start();
	}

	/**
	 * Runs on showHandler's thread and expects updateInfo to be non-null. It builds a centred
	 * panel sized by the px900 and px600 dimensions, choosing the window type from the overlay
	 * permission and the target SDK.
	 */
	private void showDialog() {
		WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
		mWinManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		ScreenUtils.setCustomDensity(context);
		
		boolean hasPerm = true;
		// Settings.canDrawOverlays exists from API 23; on earlier releases the permission is
		// assumed held.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			hasPerm = Settings.canDrawOverlays(context);
		}

		// Targets below O get TYPE_PHONE with permission or TYPE_TOAST without. Targets O and
		// above need TYPE_APPLICATION_OVERLAY, so without permission nothing is shown, and the
		// no-permission branch below runs only for older targets.
		if (BaseUtils.getTargetSdkVersion(context) < Build.VERSION_CODES.O) {
			if (hasPerm) {
				mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			} else {
				mLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
			}
		} else {
			if (hasPerm) {
				mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			} else {
				MyLog.e(logTag, "overlay error!");
				return;
			}
		}
        mLayoutParams.format = PixelFormat.RGBA_8888;
        mLayoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION ;
		// The screen behind is dimmed only with permission; FLAG_NOT_TOUCH_MODAL lets touches
		// outside the panel reach the windows below.
		if (hasPerm) {
			mLayoutParams.dimAmount = 0.5f;
	        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
	                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		} else {
	        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		}
        
        mLayoutParams.gravity = Gravity.CENTER;

        int val_900 = context.getResources().getDimensionPixelSize(R.dimen.px900);
        int val_600 = context.getResources().getDimensionPixelSize(R.dimen.px600);

        mLayoutParams.width = val_900;
        mLayoutParams.height = val_600;

        LayoutInflater mInflater = LayoutInflater.from(context);
        dialogView = (LinearLayout) mInflater.inflate(R.layout.update_dialog, null);
        
        titleView = (TextView) dialogView.findViewById(R.id.update_title_text);
        String title = context.getString(R.string.installApp_oem);
        titleView.setText(title);
        
        iconView = (MyImageView) dialogView.findViewById(R.id.update_content_icon);
		StringBuffer strDesc = new StringBuffer();
		// Detail text is filled only when a download URL is known; literal backslash-n pairs in
		// the description become real line breaks.
		if (!TextUtils.isEmpty(downloadUrl)) {
			StringBuffer desc = replaceText(updateInfo.getDescription(),
					"\\n", "\n");
			strDesc.append(context.getString(R.string.versionUpdate_name)
					+ updateInfo.getName() + "\n");
			strDesc.append(context.getString(R.string.versionUpdate_version)
					+ updateInfo.getVersion() + "\n");
			strDesc.append(context.getString(R.string.description_zh)+"\n");
			strDesc.append(desc);
		}
		TextView contentText = ((TextView) dialogView.findViewById(R.id.update_content_text)); 
		contentText.setText(strDesc);
        
        Button btnOk = (Button) dialogView.findViewById(R.id.update_btn);
        // Starts the download, then removes the panel. When the download is not valid the button
        // reads Close, and downloadApk returns at once.
        btnOk.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		downloadApk();
        		removeDialog();
        	}
        });
        // The back key on the focused button closes the panel and consumes the event; other keys
        // pass through.
        btnOk.setOnKeyListener(new View.OnKeyListener() {
        	@Override
        	public boolean onKey(View v, int keyCode, KeyEvent event) {
        		if (keyCode == KeyEvent.KEYCODE_BACK) {
        			removeDialog();
        			return true;
        		}
        		return false;
        	}
        });
    
                // If adding fails, the type switches to TYPE_TOAST and the add is tried once more
                // after removing any half-added view; a second failure is only logged.
                try {
                        mWinManager.addView(dialogView, mLayoutParams);
                } catch (Exception e) {
                        MyLog.e("update", "create type_system_alert error!!");
                        mLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                        try {
                                mWinManager.removeView(dialogView);
                        } catch (Exception e2) {
                        }
                        try {
                                mWinManager.addView(dialogView, mLayoutParams);
                        } catch (Exception e3) {
                                MyLog.e("update", "create type_toast error!!");
                        }
                }

                // Focus on the button lets key navigation and the back-key listener work.
                btnOk.requestFocus();

                // 加载图片等待
                String imageUrl = null;
                imageUrl = updateInfo.getImageUrl();
                if (!TextUtils.isEmpty(imageUrl)) {
                        iconView.setVisibility(View.VISIBLE);
                	iconView.setImageURL(imageUrl);
                	iconView.getRootView().invalidate();
                }
                // With no valid download, the button only closes the panel.
                if (!updateInfo.getValidDownload()) {
                        btnOk.setText(context.getString(R.string.close));
                }

                /* 删除时机:给定时间到 */
                handler.postDelayed(countDownRunnable, 1000);
        // Without permission, the main panel is also re-added through timerHandler message 1 using
        // a copy of its params. A second panel with the same content and params is added by
        // message 3 at 1750 ms, and each then repeats every 3500 ms until dismissed.
        if (!hasPerm) {
            dialogParams = new WindowManager.LayoutParams();
            dialogParams.copyFrom(mLayoutParams);

            // 初始化布局
            fallbackView = (LinearLayout) mInflater.inflate(R.layout.update_dialog, null);
            
    		fallbackParams = new WindowManager.LayoutParams();
    		fallbackParams.copyFrom(mLayoutParams);

            fallbackTitleView = (TextView) fallbackView.findViewById(R.id.update_title_text);
            String titleName = context.getString(R.string.installApp_oem);
            fallbackTitleView.setText(titleName);
            fallbackIconView = (MyImageView) fallbackView.findViewById(R.id.update_content_icon);
    		StringBuffer titleDesc = new StringBuffer();
    		if (!TextUtils.isEmpty(downloadUrl)) {
    			StringBuffer desc = replaceText(updateInfo.getDescription(),
    					"\\n", "\n");
    			titleDesc.append(context.getString(R.string.versionUpdate_name)
    					+ updateInfo.getName() + "\n");
    			titleDesc.append(context.getString(R.string.versionUpdate_version)
    					+ updateInfo.getVersion() + "\n");
    			titleDesc.append(context.getString(R.string.description_zh)+"\n");
    			titleDesc.append(desc);
    		}

    		TextView fallbackContentText = ((TextView) fallbackView.findViewById(R.id.update_content_text)); 
    		fallbackContentText.setText(titleDesc);
            Button fallbackBtnOk = (Button) fallbackView.findViewById(R.id.update_btn);
            // Only the main button has the back-key listener. This one starts the download and
            // removes the main panel, which in turn removes this copy through message 2.
            fallbackBtnOk.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		downloadApk();
            		removeDialog();
            	}
            });

            fallbackBtnOk.requestFocus();

            // 加载图片等待
            if (!TextUtils.isEmpty(imageUrl)) {
            	fallbackIconView.setVisibility(View.VISIBLE);
            	fallbackIconView.setImageURL(imageUrl);
            	fallbackIconView.getRootView().invalidate();
            }
            if (!updateInfo.getValidDownload()) {
            	fallbackBtnOk.setText(context.getString(R.string.close));
            }

            timerHandler.sendEmptyMessageDelayed(3,
                    displayDuration / 2);
            timerHandler.sendEmptyMessageDelayed(1, displayDuration);
        
        }

        // Clears a dismissal left by any earlier instance, so the re-add messages queued above
        // take effect when they fire.
        dismissed = false;
	}

	/**
	 * 目前就替换回车的逻辑
	 * 
	 * @param fullString
	 * @param find
	 * @param replace
	 * @return
	 */
	private StringBuffer replaceText(String fullString, String find,
			String replace) {
		// Replaces every occurrence of find, scanning from the front. For a description of v1,
		// backslash, n, fix, the result is "v1", a line break, then "fix". Any empty argument
		// returns an empty buffer, so a missing description adds no text; an exception returns the
		// input unchanged.
		StringBuffer sb = new StringBuffer();
		if (TextUtils.isEmpty(find) || TextUtils.isEmpty(replace)
				|| TextUtils.isEmpty(fullString)) {
			return sb;
		}
		int findLen = find.length();
		int index = -1;

		String rest = fullString;
		try {
			while (true) {
				index = rest.indexOf(find);
				if (index >= 0) {
					sb.append(rest.substring(0, index));
					sb.append(replace);
					index += findLen;
					// A match at the very end leaves nothing more to copy, so the loop stops after
					// appending the replacement.
					if (index < rest.length()) {
						rest = rest.substring(index);
					} else {
						break;
					}
				} else {
					sb.append(rest);
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return new StringBuffer(fullString);
		}
		return sb;
	}
}
