/*
 * Runs a launcher page for phone pairing. It lists paired devices read from SharedPreferences,
 * offers a button that clears them, and shows a QR code encoding a download link plus device
 * parameters. The handler starts a DownloadUrlTask on message 1011; that task picks the link and,
 * in onPostExecute, calls renderQrCode to build qrBitmap, and the QR layout's click opens
 * QrCodeDialog only once qrBitmap exists. hide() registers the handler with PairManager and
 * schedules a link refresh, while show2() clears that registration. Key handlers send focus back
 * to tab 0 from the clear button or the QR layout.
 */
package com.sellator.aispeech.launcher.folders;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellator.aispeech.authorize.CustomerController;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.launcher.Launcher;
import com.sellator.aispeech.launcher.folders.base.FolderBase;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.ScreenUtils;
import com.sellator.aispeech.utils.WordsUtils;
import com.sellator.aispeechgl.R;

import app.device.SystemIntents;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import dialog.QrCodeDialog;

import pair.PairManager;

import app.prompt.PromptController;

public class AIPhoneCtrolFolder extends FolderBase {

	final int pageIndex = 0;
	Context context;
	private Button clearButton;
	/**
	 * Base of both candidate links; the channel-specific link is used only when its page answers
	 * with code 200.
	 */
	private String baseUrl = "http://software.vendor.example/";
	/**
	 * When true, the next DownloadUrlTask skips the network check, clears the flag and reschedules
	 * itself one second later. onFinishInflate sets it, so the first run renders the default link
	 * at once and the checked link follows about a second later.
	 */
	private boolean skipDownloadCheck = false;
	private int retryCount = 0;
	private QrCodeDialog qrDialog = null;
	/**
	 * Last rendered QR image; it stays null until the first DownloadUrlTask finishes, and the QR
	 * click checks it before opening the dialog.
	 */
	private Bitmap qrBitmap = null;
	private LinearLayout qrCodeLayout;
	/**
	 * Bound to the Looper of the thread that constructs the page, so the paired-list refresh and
	 * the task start run on that thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// paired list changed
			case 1259:
				showPairedDevices();
				PromptController.getInstance(context).setCustomFlag(true);
				break;
			// refresh the download url for the QR code
			case 1011:
				// Creates a new task for each message, since an AsyncTask instance can execute
				// only once.
				new DownloadUrlTask().execute();
				break;
			}
			return false;
		}
	});

	public AIPhoneCtrolFolder(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public AIPhoneCtrolFolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public AIPhoneCtrolFolder(Context context) {
		super(context);
		this.context = context;
	}

	public static FolderBase getFolder(Launcher launcher, int idx) {
		Object obj = FolderBase.inflatePage(launcher, idx);
		return (FolderBase) obj;
	}

	private void showPairedDevices() {
		// MODE_MULTI_PROCESS makes getSharedPreferences reload the file on later calls, so
		// pairings written by another process appear.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"com.sellator.sylelin.paired.list", Context.MODE_MULTI_PROCESS);
		String paired_users = context.getString(R.string.page_genius_paired_users);

		try {
			// Appends each stored value, in the map's iteration order, followed by ten spaces.
			// Example: values A and B give the label, then A, ten spaces, B, ten spaces. A
			// non-String value throws on the cast, and the catch leaves the text view unchanged.
			for (Map.Entry<?, ?> entry : sharedPreferences.getAll().entrySet()) {
				paired_users += (String) entry.getValue() + "          ";
			}

			((TextView) findViewById(R.id.paired_device_list))
					.setText(paired_users);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean handleKeyDown(KeyEvent keyEvent) {
		// Consumes both key actions while the clear button is focused, and moves focus to tab 0
		// only on ACTION_DOWN.
		if (clearButton.isFocused()) {
			if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
				Launcher.getInstance().tabLayout.requestTabFocus(pageIndex);
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean handleKeyUp(KeyEvent keyEvent) {
		// Left-to-right: both the clear button and the QR layout send focus to the tab;
		// right-to-left: both consume the key and keep focus.
		if (!ScreenUtils.isRTL) {
			if (clearButton.isFocused()) {
				if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					Launcher.getInstance().tabLayout.requestTabFocus(pageIndex);
				}
				return true;
			} else if (qrCodeLayout.isFocused()) {
				if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					Launcher.getInstance().tabLayout.requestTabFocus(pageIndex);
				}
				return true;

			}
		} else {
			if (clearButton.isFocused()) {
				return true;
			} else if (qrCodeLayout.isFocused()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean handleKeyLongPress(KeyEvent keyEvent) {
		// Mirror of handleKeyUp with the layout directions swapped.
		if (!ScreenUtils.isRTL) {
			if (clearButton.isFocused()) {
				return true;
			} else if (qrCodeLayout.isFocused()) {
				return true;
			}
		} else {
			if (clearButton.isFocused()) {
				if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					Launcher.getInstance().tabLayout.requestTabFocus(pageIndex);
				}
				return true;
			} else if (qrCodeLayout.isFocused()) {
				if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					Launcher.getInstance().tabLayout.requestTabFocus(pageIndex);
				}
				return true;

			}
		}
		return false;
	}

	@Override
	public boolean handleKeyPress(KeyEvent keyEvent) {
		// Besides returning focus to the page's tab, this returns the page scroll view to its top.
		if (qrCodeLayout.isFocused()) {
			if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
				Launcher.getInstance().tabLayout.requestTabFocus(pageIndex);
				((ScrollView) findViewById(R.id.page_genius_scroll))
						.smoothScrollTo(0, 0);
			}
			return true;
		}
		return false;
	}

	@Override
	public void show2() {

		// Clears PairManager's handler, so pairing changes no longer post to this page until the
		// next hide().
		PairManager.getInstance(context).setHandler(null);
	}

	@Override
	public void hide() {
		showPairedDevices();

		PairManager.getInstance(context).setHandler(handler);
		// Removing any pending 1011 first collapses repeated hide() calls within one second into a
		// single refresh.
		handler.removeMessages(1011);
		handler.sendEmptyMessageDelayed(1011, 1000);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		clearButton = (Button) findViewById(R.id.btn_paired_clear);
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearButton.requestFocus();
				PairManager.getInstance(context).clearPairedDevices(context);
				// Rereads the list 500 ms after clearing; removing a pending 1259 collapses rapid
				// clicks into one refresh.
				handler.removeMessages(1259);
				handler.sendEmptyMessageDelayed(1259,
						500);

				try {
					Toast toast = Toast.makeText(context
							.getApplicationContext(), context.getResources()
							.getString(R.string.page_genius_clear_pair),
							Toast.LENGTH_SHORT);
					// The toast view is cast to a LinearLayout whose first child is a TextView;
					// any exception from that lookup skips toast.show() and only prints the stack
					// trace.
					LinearLayout toastView = (LinearLayout) toast.getView();
					TextView toastTextView = (TextView) toastView
							.getChildAt(0);
					toastTextView.setTextSize(context.getResources()
							.getDimensionPixelSize(R.dimen.px27));
					toast.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		qrCodeLayout = (LinearLayout) findViewById(R.id.phone_qrcode_layout);
		qrCodeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				qrCodeLayout.requestFocus();
				// Until the first render finishes, a click shows a fixed text toast instead of the
				// dialog.
				if (qrBitmap == null) {
					try {
						Toast toast = Toast.makeText(context
								.getApplicationContext(), "二维码未准备好，稍后再试！！",
								Toast.LENGTH_SHORT);
						LinearLayout toastView = (LinearLayout) toast.getView();
						TextView toastTextView = (TextView) toastView
								.getChildAt(0);
						toastTextView.setTextSize(context.getResources()
								.getDimensionPixelSize(R.dimen.px27));
						toast.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						// The dismiss listener clears qrDialog, so a click after a dismiss builds
						// a fresh dialog, while a dialog that is still open is reused.
						if (qrDialog == null) {
							qrDialog = new QrCodeDialog(context);
							qrDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									qrDialog = null;
								}
							});
						}

						if (qrDialog != null) {
							// The bitmap is set after show(), and each click passes the latest
							// qrBitmap.
							qrDialog.show();
							qrDialog.setQrBitmap(qrBitmap);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		// Schedules the first refresh 100 ms after inflation with skipDownloadCheck set.
		skipDownloadCheck = true;
		retryCount = 0;
		handler.removeMessages(1011);
		handler.sendEmptyMessageDelayed(1011, 100);

	}

	@Override
	public synchronized void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus && v.getTag() != null) {
			view = v;
		}
	}

	private class DownloadUrlTask extends AsyncTask<String, Integer, String> {

		private String downloadUrl;
		String channelId;

		@Override
		protected void onPreExecute() {
			// Default link, kept if the channel check below is skipped, fails or gets another
			// code; onPostExecute renders whatever value remains.
			downloadUrl = baseUrl + "/download.html";
		}

		@Override
		protected String doInBackground(String... args) {
			// The customer id takes precedence; a null or empty one falls back to
			// BaseUtils.getChannelID.
			channelId = CustomerController.getInstance(context)
					.getCustomerId();
			if (TextUtils.isEmpty(channelId)) {
				channelId = BaseUtils.getChannelID(context);
			}
			if (skipDownloadCheck) {
				skipDownloadCheck = false;
				handler.removeMessages(1011);
				handler.sendEmptyMessageDelayed(
						1011, 1000);
				// Returns before any network call, but onPostExecute still renders the default
				// link with the resolved channelId.
				return null;
			}

			String _downloadUrl = baseUrl + "/channel/" + channelId
					+ "/download.html";

			HttpURLConnection conn = null;
			try {
				URL url = null;
				url = new URL(_downloadUrl);

				conn = (HttpURLConnection) url
						.openConnection();

				conn.setUseCaches(false);
				// A 10-second connect and read limit; a timeout throws, and the catch keeps the
				// default link.
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(10 * 1000);
				int respCode = conn.getResponseCode();
				MyLog.d("AISpeech", "got response code," + respCode);
				// Any response code other than 200 keeps the default link.
				if (respCode == 200) {
					MyLog.d("AISpeech", "use customer app url " + channelId);
					downloadUrl = _downloadUrl;
				}
			} catch (Exception e) {
				e.printStackTrace();
				MyLog.d("AISpeech", "use default app url");
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread, so renderQrCode can update views.
			renderQrCode(downloadUrl, channelId);
		}
	}

	private void renderQrCode(String downloadUrl, String channelId) {
		// On devices that SystemIntents.isDeviceSupported accepts, the detail text and three
		// prompts are replaced. WordsUtils.replaceSpecialWord swaps fixed words, and for the
		// second prompt inserts the app name from BaseUtils.getAppName.
		if (SystemIntents.isDeviceSupported(context)) {
			TextView brandTextView = (TextView) this
					.findViewById(R.id.phone_control_detail);
			brandTextView.setText(R.string.aispeech_phone_detail_oem);

			String brand1 = context.getString(R.string.aispeech_phone_prompt11);
			String brand2 = context.getString(R.string.aispeech_phone_prompt12);
			String brand3 = context.getString(R.string.aispeech_phone_prompt13);

			brand1 = WordsUtils.replaceSpecialWord(brand1, "\u590f\u6770\u7cbe\u7075", "\u667a\u6167\u7cbe\u7075");
			((TextView) this.findViewById(R.id.aigenius_prompt11))
					.setText(brand1);

			brand2 = WordsUtils.replaceSpecialWord(brand2, "\u590f\u6770\u8bed\u97f3", BaseUtils.getAppName(context));
			((TextView) this.findViewById(R.id.aigenius_prompt12))
					.setText(brand2);

			brand3 = WordsUtils.replaceSpecialWord(brand3, "\u590f\u6770\u7cbe\u7075", "\u667a\u6167\u7cbe\u7075");
			((TextView) this.findViewById(R.id.aigenius_prompt13))
					.setText(brand3);
		}

		int default_pixel = getResources().getDimensionPixelSize(
				R.dimen.px400);
		// If the package lookup fails, the version fields stay an empty name and 0, and still go
		// into the link.
		String appVersionName = "";
		int appVersionCode = 0;
		try {
			appVersionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			appVersionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each text value passes through Uri.encode, so a space or ampersand in a channel id or
		// model cannot split the query; example: a channel id "a b" becomes sl=a%20b.
		Bitmap bitmap = BaseUtils.createQRImage(downloadUrl + "?sl=" + Uri.encode(channelId) + "&uuid=" + Uri.encode(CustomerController.getInstance(context).getSoftUUID()) +
					"&version_code=" + appVersionCode + "&version_name=" + Uri.encode(appVersionName) + "&channel_tag=" + Uri.encode(SystemIntents.getChannelName(context)) + "&model=" + Uri.encode(BaseUtils.getDeviceModel()), default_pixel,
				context.getResources().getColor(R.color.my_text_color));
		// Crops cutPx from each side before rounding the corners. Example: a 400-pixel square
		// image with cutPx 8 becomes a 384-pixel square starting at (8, 8).
		int cutPx = context.getResources().getDimensionPixelSize(R.dimen.px8);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		qrBitmap = Bitmap.createBitmap(bitmap, cutPx, cutPx, w - (cutPx * 2),
				h - (cutPx * 2));
		qrBitmap = BaseUtils
				.getRoundBitmap(
						qrBitmap,
						context.getResources().getDimensionPixelSize(
								R.dimen.px30));

		ScreenUtils.setCustomDensity(context);
		((ImageView) findViewById(R.id.phone_download_qrcode))
				.setImageBitmap(qrBitmap);
		((ImageView) findViewById(R.id.phone_download_qrcode))
				.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}
}
