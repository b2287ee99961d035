/*
 * Runs on its own thread: it prepares a Looper, then either passes the package to UpdateDialog's
 * update check or speaks a fixed message when the feature check fails. Looper.loop() blocks until
 * some path calls quit.
 */
package app.update;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.sellator.aispeech.authorize.AuthorizeController;
import com.sellator.aispeech.utils.SystemUtils;

public class UpdateCheckTask implements Runnable {
	private Context context = null;
	private String packageName;
	private String appName;

	public UpdateCheckTask(Context context, String packageName, String appName) {
		this.context = context;
		this.packageName = packageName;
		this.appName = appName;
	}

	private void checkAndUpdate() {
		if (TextUtils.isEmpty(packageName) && TextUtils.isEmpty(appName)) {
			Looper.myLooper().quit();
			return;
		}
		if (AuthorizeController.getInstance(context)
				.checkFeatures(33554432L)) {
			UpdateDialog updateDialog = new UpdateDialog(context, true,
					packageName);
			updateDialog.checkUpdate();
		} else {
			SystemUtils.sendCommand(context, "asr.audio.cancel");
			SystemUtils.sendAudioTextToSynthesizerService(context, "抱歉，未找到相关软件");
			Looper.myLooper().quit();
		}
	}

	@Override
	public void run() {
		// The looper must exist before UpdateDialog is constructed, because its handlers bind to
		// the current thread.
		Looper.prepare();
		try {
			checkAndUpdate();
		} catch (Exception e) {
			e.printStackTrace();
			Looper.myLooper().quit();
		}
		Looper.loop();
	}
}
