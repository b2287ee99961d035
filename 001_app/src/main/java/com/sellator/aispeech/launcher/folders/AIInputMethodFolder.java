/*
 * Shows a launcher page with one button that opens the input method SettingsActivity, plus key
 * handlers that send focus from that button back to the page's tab, index 3. onFinishInflate binds
 * settingButton and its click listener. On devices for which SystemIntents.isDeviceSupported
 * returns true, it also swaps the brand detail text for the OEM string. handleKeyUp in
 * left-to-right layout and handleKeyLongPress in right-to-left layout return focus to the tab
 * whatever view is focused; the other checks act only when settingButton has focus.
 */
package com.sellator.aispeech.launcher.folders;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sellator.aispeech.launcher.Launcher;
import com.sellator.aispeech.launcher.folders.base.FolderBase;
import com.sellator.aispeech.utils.ScreenUtils;
import com.sellator.aispeechgl.R;
import com.sharjie.inputmethod.activity.SettingsActivity;

import app.device.SystemIntents;

public class AIInputMethodFolder extends FolderBase {

	final int pageIndex = 3;

	/**
	 * Bound in onFinishInflate; handlers that read it before inflation throw NullPointerException.
	 */
	Button settingButton;
	Context context;

	public AIInputMethodFolder(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public AIInputMethodFolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public AIInputMethodFolder(Context context) {
		super(context);
		this.context = context;
	}

	public static FolderBase getFolder(Launcher launcher, int idx) {
		Object obj = FolderBase.inflatePage(launcher, idx);
		return (FolderBase) obj;
	}

	@Override
	public boolean handleKeyDown(KeyEvent keyEvent) {
		if (settingButton.isFocused()) {
			if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
				Launcher.getInstance().tabLayout.requestTabFocus(pageIndex);
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean handleKeyUp(KeyEvent keyEvent) {
		if (!ScreenUtils.isRTL) {
			// This branch does not check settingButton: any ACTION_DOWN sends focus to the tab,
			// and both ACTION_DOWN and ACTION_UP are consumed.
			if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
				Launcher.getInstance().tabLayout.requestTabFocus(pageIndex);
			}
			return true;
		} else {
			// In right-to-left layout the key is consumed only while the button is focused, and
			// focus stays on it.
			if (settingButton.isFocused()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean handleKeyLongPress(KeyEvent keyEvent) {
		if (!ScreenUtils.isRTL) {
			if (settingButton.isFocused()) {
				return true;
			}
		} else {
			// Right-to-left mirror of the left-to-right branch in handleKeyUp, again with no focus
			// check.
			if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
				Launcher.getInstance().tabLayout.requestTabFocus(pageIndex);
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean handleKeyPress(KeyEvent keyEvent) {
		if (settingButton.isFocused()) {
			if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
				Launcher.getInstance().tabLayout.requestTabFocus(pageIndex);
			}
			return true;
		}
		return false;
	}

	@Override
	public void show2() {
	}

	@Override
	public void hide() {
		isSupported();
	}

	public boolean isSupported() {
		return true;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		settingButton = (Button) findViewById(R.id.btn_input_method_setting);
		settingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requests focus before launching, so a click by touch also leaves the button
				// focused.
				settingButton.requestFocus();
				Intent intent = new Intent();
				intent.setClass(context, SettingsActivity.class);
				// NEW_TASK lets startActivity work when context is not an Activity; CLEAR_TOP
				// clears activities above an existing SettingsActivity in that task.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});

		// Only supported devices get the OEM detail string; others keep the text from the layout.
		if (SystemIntents.isDeviceSupported(context)) {
			TextView brandTextView = (TextView) this
					.findViewById(R.id.input_method_brand_detail);
			brandTextView.setText(R.string.input_method_detail_oem);
		}
	}

	@Override
	public synchronized void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus && v.getTag() != null) {
			view = v;
		}
	}
}
