/*
 * Shows download progress in a floating window that the WindowManager adds, and reacts to the
 * download callbacks. show creates the target folder and the window. setProgress updates the bars
 * and posts a text refresh through progressHandler, and onCancel reports whether the user pressed
 * cancel. onFinish removes the window, then installs or opens the file or shows an error toast.
 * Without overlay permission a second copy of the layout is built, and windowHandler keeps
 * re-adding both copies on timers until message 2 sets the static dismissed flag.
 */
package app.update2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.ScreenUtils;
import com.sellator.aispeech.utils.SystemUtils;
import com.sellator.aispeechgl.R;

import app.device.AppConfig;
import app.files.FileOpener;

import java.io.File;

/**
 * 下载进度顯示
 */
public class DownloadProgressDialog implements DownloadListener {

	private Context context;
	private String dir;
	private String fileName;
	/**
	 * Latest percentage; progressHandler reads it when the message is handled, so the text can
	 * show a newer value than the one that queued the message.
	 */
	private int progress;
	private String title = null;
	private TextView countText = null, backupCountText = null;
	private ProgressBar progressBar = null,backupProgressBar = null;
	private boolean cancelled = false;

	/**
	 * Built without a Looper argument, so it is bound to the looper of the thread that constructs
	 * this object; message 0 refreshes both percentage labels there.
	 */
	private Handler progressHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				if(countText != null){
					countText.setText(context.getString(R.string.progress_zh) + progress + "%");
				}
				if(backupCountText != null){
					backupCountText.setText(context.getString(R.string.progress_zh) + progress + "%");
				}
				break;
			}
			}
			return false;
		}
	});

	public DownloadProgressDialog(Context context, String dir, String fileName) {
		this.context = context;
		this.dir = dir;
		this.fileName = fileName;
	}
	LinearLayout dialogView = null,backupDialogView = null;
	WindowManager windowManager = null;
	WindowManager.LayoutParams dialogParams = null,backupParams = null;
	/**
	 * Period in milliseconds of the re-add loops for messages 1 and 3.
	 */
	private int displayDelay = 3500;
	/**
	 * Static, so every instance shares one flag; it stops the re-add loops once set.
	 */
	private static boolean dismissed = false;

	private final Handler windowHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					if (isDismissed()) {
						break;
					}

					try {
						// WindowManager.addView throws on a view that is already added, so an
						// attached view is removed first and then added again.
						if (null != windowManager && dialogView != null) {
							if(dialogView.isAttachedToWindow()){
								windowManager.removeView(dialogView);
								windowManager.addView(dialogView, dialogParams);
							}else{
								windowManager.addView(dialogView, dialogParams);
							}
							dialogView.bringToFront();
						}
					} catch (Exception e) {
					}
					// Reschedules itself every displayDelay even when adding failed, because the
					// exception is swallowed above.
					windowHandler.sendEmptyMessageDelayed(1, displayDelay);
					break;

				case 2:
					// Cancels both pending re-add loops before the backup copy is taken down, so
					// neither re-attaches a view afterwards.
					windowHandler.removeMessages(1);
					windowHandler.removeMessages(3);
					dismissed = true;
					if (null != windowManager && backupDialogView != null) {
						try {
							windowManager.removeView(backupDialogView);
						} catch (Exception e1) {
						}
						backupDialogView = null;
					}
					break;
				case 3:
					if (isDismissed()) {
						break;
					}

					try {
						if (null != windowManager && backupDialogView != null) {
							if(backupDialogView.isAttachedToWindow()){
								windowManager.removeView(backupDialogView);
								windowManager.addView(backupDialogView, backupParams);
							}else{
								windowManager.addView(backupDialogView, backupParams);
							}
							backupDialogView.bringToFront();
						}
					} catch (Exception e) {
					}
					windowHandler.sendEmptyMessageDelayed(3, displayDelay);
					break;
			}
		}
	};
	/**
	 * Does nothing unless both the view and the window manager exist; clearing dialogView makes a
	 * second call a no-op and also stops message 1 from re-adding it.
	 */
	private void removeDialogView(){
		if (null != dialogView) {
			if (null != windowManager) {
				try {
					windowManager.removeView(dialogView);
				} catch (Exception e) {
				}
				windowHandler.sendEmptyMessage(2);
				dialogView = null;
			}
		}
	}
	@Override
	public void onFinish(boolean success, String reason) {

		// The window is removed before the outcome is handled, whatever the result.
		removeDialogView();
		String errorMsg = "";
		// Only these three reasons map to a message; any other reason leaves errorMsg empty, so a
		// failure with it shows no toast.
		if ("cancel".equals(reason)) {

			errorMsg = context.getString(R.string.updateCancel_zh);
		} else if ("confail".equals(reason)) {

			errorMsg = context.getString(R.string.conHostFail_zh);
		}else if ("updatefail".equals(reason)) {

			errorMsg = context.getString(R.string.updateFail_zh);
		} 
		if (success) {
			String contentType = FileOpener.getMimeType(fileName);
			// A MIME type containing the APK type goes to the installer; anything else is handed
			// to FileOpener.
			if(!TextUtils.isEmpty(contentType) && contentType.contains("vnd.android.package-archive")){
				installApk();
			}else{
				// The path is plain concatenation, so dir must already end with a separator.
				File file = new File(dir + fileName);
				FileOpener.openFile(context, file);
			}
			return;
		} else if (errorMsg.length() > 0) {

			SystemUtils.toastShow(context, errorMsg);
		}
	}

	@Override
	public void setProgress(int progress) {

		if(progressBar != null){
			progressBar.setProgress(progress);
		}
		if(backupProgressBar != null){
			backupProgressBar.setProgress(progress);
		}
		this.progress = progress;
		// A new thread is started for every call only to send message 0 to progressHandler.
		new ProgressNotifier().start();
	}

    @Override
	public void show() {
		File file = new File(dir);
		// mkdir creates only the last folder level, and a failure is ignored.
		if (!file.exists())
			file.mkdir();
		showDialog();
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	private void showDialog() {
		LayoutParams params = new LayoutParams();

		windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		ScreenUtils.setCustomDensity(context);

		boolean vPermission = true;

		// Before API 23 overlay drawing needs no runtime grant, so vPermission stays true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			vPermission = Settings.canDrawOverlays(context);
		}
		int targetSDKVer = BaseUtils.getTargetSdkVersion(context);
		// The window type depends on the app's target SDK rather than the device version. Example:
		// targetSdk 28 without permission logs and returns with no window shown, and dismissed is
		// left unchanged.
		if (targetSDKVer < Build.VERSION_CODES.O) {
			if(vPermission){
				params.type = LayoutParams.TYPE_PHONE;
			}else{
				params.type = LayoutParams.TYPE_TOAST;
			}
		} else {
			if (vPermission){
				params.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
			}else {
				MyLog.e("Download", "overlay error!");
				return;
			}
		}
		params.format = PixelFormat.RGBA_8888;
		params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		// The background is dimmed only when the overlay permission is held.
		if (vPermission) {
			params.dimAmount = 0.5f;
			params.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_DIM_BEHIND;
		} else {
			params.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL;
		}
		params.gravity = Gravity.CENTER;
		params.width = context.getResources().getDimensionPixelSize(R.dimen.px800);
		params.height = LayoutParams.WRAP_CONTENT;


		LayoutInflater inflater = LayoutInflater.from(context);

		dialogView = (LinearLayout)inflater.inflate(R.layout.download_progress_dialog, null);

		TextView titleText = (TextView)dialogView.findViewById(R.id.progress_title_text);

		String strDownloading = context.getString(R.string.downloading_zh);

		if (!TextUtils.isEmpty(title)) {
			strDownloading = title;
		}
		titleText.setText(strDownloading);
		countText = (TextView)dialogView.findViewById(R.id.progressCount_text);
		// Starts at the progress label followed by "0" until the first message 0 arrives.
		countText.setText(context.getString(R.string.progress_zh) + "0");
		progressBar = (ProgressBar)dialogView.findViewById(R.id.progressbar);
		Button cancelButton = (Button)dialogView.findViewById(R.id.progress_cancel);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideDialog(DownloadProgressDialog.this);
				// The flag is read back through onCancel; removing the window does not stop the
				// download by itself.
				cancelled = true;
			}
		});
		cancelButton.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {

					hideDialog(DownloadProgressDialog.this);
					cancelled = true;
					// Returning true consumes BACK so it only cancels and goes no further.
					return true;
				}
				return false;
			}
		});
		try {
			windowManager.addView(dialogView, params);
		} catch (Exception e) {
			MyLog.e("update", "create type_system_alert error!!");
			// Fallback: retry as a toast window; the removeView call in between clears any
			// half-added state, and its failure is ignored.
			params.type = LayoutParams.TYPE_TOAST;
			try {
				windowManager.removeView(dialogView);
			} catch (Exception e1) {
			}
			try {
				windowManager.addView(dialogView, params);
			} catch (Exception e2) {
				MyLog.e("update", "create type_toast error!!");
			}
		}

		cancelButton.requestFocus();

		// Without overlay permission a second copy is re-attached periodically to keep the dialog visible
		if(!vPermission){
			dialogParams = new LayoutParams();
			// Copied after the fallback above, so the re-add loop uses whatever type finally
			// applied.
			dialogParams.copyFrom(params);

			backupDialogView = (LinearLayout)inflater.inflate(R.layout.download_progress_dialog, null);
			backupParams = new LayoutParams();
			backupParams.copyFrom(params);

			titleText = (TextView)backupDialogView.findViewById(R.id.progress_title_text);

			titleText.setText(strDownloading);
			backupCountText = (TextView)backupDialogView.findViewById(R.id.progressCount_text);
			backupCountText.setText(context.getString(R.string.progress_zh) + "0");
			backupProgressBar = (ProgressBar)backupDialogView.findViewById(R.id.progressbar);
			cancelButton = (Button)backupDialogView.findViewById(R.id.progress_cancel);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					hideDialog(DownloadProgressDialog.this);
					cancelled = true;
				}
			});
			cancelButton.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						hideDialog(DownloadProgressDialog.this);
						cancelled = true;
						return true;
					}
					return false;
				}
			});

			cancelButton.requestFocus();
			// The backup copy is first re-added after 1750 ms and the main view after 3500 ms.
			// Each then repeats every 3500 ms, so the backup re-adds fall halfway between the main
			// ones.
			windowHandler.sendEmptyMessageDelayed(3, displayDelay /2);
			windowHandler.sendEmptyMessageDelayed(1, displayDelay);

		}
		// Reset so the loops started above are not stopped by a dismissal left over from an
		// earlier dialog.
		dismissed = false;
	}

	@Override
	public boolean onCancel() {
		return cancelled;
	}

	/**
	 * Only posts message 0; the label update itself runs on progressHandler's thread.
	 */
	private class ProgressNotifier extends Thread {

		@Override
		public void run() {

			Message message = new Message();
			message.what = 0;
			progressHandler.sendMessage(message);
		}
	}

	private static void hideDialog(DownloadProgressDialog dialog) {

		dialog.removeDialogView();
	}

	private void installApk() {

		// When AppConfig.fSharf is set and the install permission is missing, installation is
		// delegated to the named manager package by a shell command. The method returns after the
		// delegated install; in every other case it falls through to the normal installer.
		if(AppConfig.fSharf){
			if(!BaseUtils.checkPackagePermission(context, "android.permission.REQUEST_INSTALL_PACKAGES")){
				MyLog.d("AISylelin", "no permission: install package");
				if(BaseUtils.checkPackageInstalled(context, "com.sellator.TVManager")){
					BaseUtils.sendActionToTVManagerService(context, "pm install -r -i com.sellator.TVManager --user 0 " + shellQuote(dir + fileName) + " \n");
					SystemUtils.toastShow(context, context.getString(R.string.asr_text_app_installed));
					return;
				}else{
					MyLog.e("AISylelin", "no install package permission!");
				}
			}
		}

		File file = new File(dir + fileName);
		// A missing file ends the install silently.
		if (!file.exists()) {
			return;
		}
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		// Makes the APK readable by other processes before another installer is asked to open it.
		BaseUtils.chmod("644", file.toString());

		String packageName = "com.tcl.packageinstaller.service.renew";
		if(BaseUtils.checkPackageInstalled(context, packageName)){
			String apkPath;
			try {
				apkPath = "file://" + file.getAbsolutePath();
				Intent intent = new Intent("com.tcl.packageinstaller.service.renew.PackagePatchService");
				intent.setComponent(new ComponentName("com.tcl.packageinstaller.service.renew", "com.tcl.packageinstaller.service.renew.PackageInstallerService"));
				intent.putExtra("uri", apkPath.toString());
				context.startService(intent);
				return;
			} catch (Exception e) {
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			installIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);
			installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
		} else {
			installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// Started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is set in both
		// branches.
		context.getApplicationContext().startActivity(installIntent);
	}

	private static boolean isDismissed() {
		return dismissed;
	}

	/**
	 * Wraps the value in single quotes and turns each inner quote into '\''. Example: a'b becomes
	 * 'a'\''b', so the shell sees one argument.
	 */
	private static String shellQuote(String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}
}
