/*
 * Diagnostic page that shows whether the app's permissions are in place and offers buttons to fix
 * them, record a voice key and toggle a volume trigger. onFinishInflate binds the views, shows the
 * saved scan code and trigger state, and wires each button. hide() calls refreshStatus, which
 * checks the input method or accessibility state and usage access again and colors each status
 * line. The voice-key button opens a VoiceKeyScanDialog, and dismissing it updates the shown scan
 * code; the trigger button flips a flag kept in shared preferences and notifies the monitor
 * service.
 */
package com.sellator.aispeech.launcher.folders;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.launcher.Launcher;
import com.sellator.aispeech.launcher.folders.base.FolderBase;
import com.sellator.aispeech.superuser.SettingInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;
import com.sellator.aispeech.utils.ScreenUtils;
import com.sellator.aispeech.utils.SystemUtils;
import com.sellator.aispeechgl.R;

import app.device.AccessibilityUtil;
import app.device.UsageAccessUtil;

import o3.VoiceKeyScanDialog;

public class AITestingFolder extends FolderBase {
	TextView assistStateText;
	TextView readUsageStatusText;

	Button assistButton;
	Button readUsageButton;

	Button voiceKeySettingButton;
	TextView voiceKeyScanCodeText;

	Button voiceTriggerButton;
	/**
	 * Non-null only while a scan dialog exists; the dismiss listener sets it back to null so the
	 * next click builds a new dialog.
	 */
	VoiceKeyScanDialog scanDialog = null;

	/**
	 * Color for the OK state, read from resources in onFinishInflate; failed states use red
	 * instead.
	 */
	int textColor = 0;
	/**
	 * Mirrors the enableVolumeTrigger preference: reloaded in onFinishInflate and refreshStatus,
	 * flipped and saved by the trigger button.
	 */
	boolean volumeTriggerEnabled = false;

	/**
	 * This is the same value that is passed to requestTabFocus in the key handlers.
	 */
	final int pageType = 1;

	Context context;

	public AITestingFolder(Context pContext, AttributeSet pAttrs, int pDefStyle) {
		super(pContext, pAttrs, pDefStyle);
		context = pContext;
	}

	public AITestingFolder(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		context = pContext;
	}

	public AITestingFolder(Context pContext) {
		super(pContext);
		context = pContext;
	}

	/**
	 * The cast needs the layout at resId to inflate to a FolderBase, such as this class.
	 */
	public static FolderBase createFolder(Launcher activity, int resId) {
		return (FolderBase) FolderBase.inflatePage(activity, resId);
	}

	@Override
	public boolean handleKeyDown(KeyEvent event) {
		// Consumes key-down only while the trigger button has focus; in every other focus state
		// the key passes through.
		if ((voiceTriggerButton.isFocused())) {
			return true;
		}
		return false;
	}

	@Override
	public boolean handleKeyUp(KeyEvent event) {
		// In non-RTL layout every key is consumed and focus goes back to tab 1 once, on
		// ACTION_DOWN. In RTL, the key is consumed only while one of the four buttons has focus.
		// handleKeyLongPress mirrors this.
		if (ScreenUtils.isRTL) {
			return assistButton.isFocused() || readUsageButton.isFocused() 
					|| voiceTriggerButton.isFocused()  || voiceKeySettingButton.isFocused();
		} else {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				Launcher.getInstance().tabLayout.requestTabFocus(1);
			}
			return true;

		}
	}

	@Override
	public boolean handleKeyLongPress(KeyEvent event) {
		// In RTL this takes the branch that handleKeyUp uses for non-RTL layout, requesting tab 1
		// only on ACTION_DOWN.
		if (ScreenUtils.isRTL) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				Launcher.getInstance().tabLayout.requestTabFocus(1);
			}
			return true;
		} else {
			return assistButton.isFocused() || readUsageButton.isFocused() 
					|| voiceTriggerButton.isFocused() || voiceKeySettingButton.isFocused();
		}
	}

	@Override
	public boolean handleKeyPress(KeyEvent event) {
		// When the top button has focus, the page scrolls back to its start before the key is
		// consumed.
		if ((assistButton.isFocused())) {
			ScrollView psv = (ScrollView) findViewById(R.id.page_test_scroll);
			psv.smoothScrollTo(0, 0);
			return true;
		}
		return false;
	}

	@Override
	public void show2() {
	}

	@Override
	public void hide() {
		refreshStatus();
	}

	/**
	 * Returns false when the status views are not yet bound or a check throws; returns true once
	 * both status lines and the trigger state are refreshed.
	 */
	public boolean refreshStatus() {
		try {
			if ((assistStateText != null) && (readUsageStatusText != null)) {
				String defaultInputMethod = BaseUtils.getDefaultInputMethodPkgName(context);
				// Assist counts as OK when this app's package is the default input method or
				// accessibility is enabled; an empty input method name leaves only the
				// accessibility check.
				if ( (!TextUtils.isEmpty(defaultInputMethod) && defaultInputMethod.equals(context.getPackageName())  ) || 
					AccessibilityUtil.isAccessibilityEnabled(context))
				{
					assistStateText.setText(R.string.page_testing_status_ok);
					assistStateText.setTextColor(textColor);
				} else {
					assistStateText.setText(R.string.page_testing_status_failed);
					assistStateText.setTextColor(Color.RED);
				}
				// Usage reading also counts as OK when the named package is installed, even
				// without granted usage access.
				if (UsageAccessUtil.isUsageAccessGranted(context)
						|| BaseUtils.checkPackageInstalled(context, "com.sellator.TVManager")) {
					readUsageStatusText.setText(R.string.page_testing_status_ok);
					readUsageStatusText.setTextColor(textColor);

					// clear message when permission initialized
					SystemUtils.sendActionToMonitorService(context, "msg.action", "msg.action.clear");
				} else {
					readUsageStatusText.setText(R.string.page_testing_status_failed);
					readUsageStatusText.setTextColor(Color.RED);
				}

				SharedPrefsCtl sPrefs = new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName());
				// Reloaded so that a change to the preference made elsewhere shows each time the
				// page is hidden.
				volumeTriggerEnabled = sPrefs.load(context, "enableVolumeTrigger", false);
				showVoiceTriggerStatus(volumeTriggerEnabled);
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return false;
	}

	/**
	 * The status text shows the current state and the button shows the opposite one, the state a
	 * click switches to; for example, enabled puts valid on the status and invalid on the button.
	 */
	private void showVoiceTriggerStatus(boolean enable) {
		if (enable) {
			TextView t = (TextView) findViewById(R.id.voiceTriggerStatus);
			t.setText(R.string.page_testing_status_valid);
			voiceTriggerButton.setText(context.getString(R.string.page_testing_status_invalid));
		} else {
			TextView t = (TextView) findViewById(R.id.voiceTriggerStatus);
			t.setText(R.string.page_testing_status_invalid);
			voiceTriggerButton.setText(context.getString(R.string.page_testing_status_valid));
		}
	}

	void showScanCode(int scanCode) {
		// 0 is the default loaded when no voiceKeyScanCode is stored, and it shows as not set; a
		// code of 115 shows as the text 115.
		if (scanCode == 0) {
			voiceKeyScanCodeText.setText(context.getString(R.string.asr_text_not_setting));
		} else {
			voiceKeyScanCodeText.setText(String.valueOf(scanCode));
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Read before any refreshStatus call can color a line, since that method uses this value
		// for the OK state.
		textColor = context.getResources().getColor(R.color.my_text_color);

		assistStateText = (TextView) findViewById(R.id.assistState);
		readUsageStatusText = (TextView) findViewById(R.id.readUsageStatus);
		assistButton = (Button) findViewById(R.id.assistBtn);
		readUsageButton = (Button) findViewById(R.id.readUsageBtn);
		voiceKeySettingButton = (Button) findViewById(R.id.voiceKeySetting);
		voiceKeyScanCodeText = (TextView) findViewById(R.id.voiceKeyScanCode);
		voiceTriggerButton = (Button) findViewById(R.id.voiceTriggerBtn);

		assistButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				assistButton.requestFocus();

				boolean result = false;
				// A false result shows a short toast instead of the settings screen.
				result = AccessibilityUtil.openAccessibilitySettings(context);

				if (!result) {
					Toast.makeText(context, R.string.page_testing_toast_accessibility, Toast.LENGTH_SHORT).show();
				}
			}

		});

		readUsageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				readUsageButton.requestFocus();

				boolean result = false;
				result = UsageAccessUtil.openUsageAccessSettings(context);

				if (!result) {
					Toast.makeText(context, R.string.page_testing_toast_usage_access, Toast.LENGTH_SHORT).show();
				}
			}
		});

		SharedPrefsCtl sPrefs = new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName());
		// Shown once at inflation; later the displayed code changes only through the scan dialog's
		// dismiss listener.
		int scanCode = sPrefs.load(context, "voiceKeyScanCode", 0);
		showScanCode(scanCode);

		voiceKeySettingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				voiceKeySettingButton.requestFocus();

				try {
					// The dialog is built on the first click after each dismissal; its listener
					// reads the scan code before it clears the field.
					if (scanDialog == null) {
						scanDialog = new VoiceKeyScanDialog(context);
						scanDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface d) {
								int scanCode = scanDialog.getScanCode();
								showScanCode(scanCode);
								scanDialog = null;
							}
						});
					}

					if (scanDialog != null) {
						scanDialog.show();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		volumeTriggerEnabled = sPrefs.load(context, "enableVolumeTrigger", false);
		showVoiceTriggerStatus(volumeTriggerEnabled);
		voiceTriggerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				voiceTriggerButton.requestFocus();

				// The display updates first, then the monitor service gets the force enable or
				// cancel action, then the new value is saved and the hot word is set again with
				// 0x7.
				volumeTriggerEnabled = !volumeTriggerEnabled;
				showVoiceTriggerStatus(volumeTriggerEnabled);
				if (volumeTriggerEnabled) {
					SystemUtils.sendActionToMonitorService(context, "asr.aimic.action", "asr.aimic.volume.trigger.force.enable");
				} else {
					SystemUtils.sendActionToMonitorService(context, "asr.aimic.action", "asr.aimic.volume.trigger.force.cancel");
				}

				SharedPrefsCtl sPrefs = new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName());
				sPrefs.save(context, "enableVolumeTrigger", volumeTriggerEnabled);
				Launcher.getInstance().speechServiceConnection.setDefaultHotWord(0x7);
			}
		});
	}

	@Override
	public synchronized void onFocusChange(View v, boolean hasFocus) {
		// Keeps the last focused tagged view in the inherited view field; losing focus or an
		// untagged view leaves it unchanged.
		if (hasFocus && v.getTag() != null) {
			view = v;
		}
	}
}
