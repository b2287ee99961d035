/*
 * Handles remote-control focus on a launcher page of eleven HomeItemContainer tiles. For each key
 * it decides which focused tiles swallow the key and which send focus back to the page's tab in
 * the launcher's tab bar. onFinishInflate binds the tile fields, so the key handlers need it to
 * have run first. The handlers read ScreenUtils.isRTL and the orientation field, which hide()
 * refreshes from OrientationHelper; until then orientation stays 2, the value of
 * Configuration.ORIENTATION_LANDSCAPE. onFocusChange records the last focused tagged view in the
 * inherited view field.
 */
package com.sellator.aispeech.launcher.folders;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;

import com.sellator.aispeech.launcher.Launcher;
import com.sellator.aispeech.launcher.folders.base.FolderBase;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.ScreenUtils;
import com.sellator.aispeechgl.R;

import v4.OrientationHelper;

public class AIDemoFolderEn extends FolderBase implements View.OnClickListener {

	/**
	 * Tile views bound by onFinishInflate; they are null until then, so a key handler called
	 * earlier throws NullPointerException.
	 */
	private HomeItemContainer videoContainer, liveTvContainer,
			playbackContainer, musicContainer, aiHomeContainer,
			translateContainer, weatherContainer, shoppingContainer,
			appStoreContainer, speakerContainer, moreContainer;

	/**
	 * Index passed to requestTabFocus, the tab of this page. The other folders pass 0 and 3.
	 */
	final int pageIndex = 2;
	private String logTag = "AIDemoFolderEn";
	/**
	 * Starts as 2, equal to Configuration.ORIENTATION_LANDSCAPE, and only hide() overwrites it.
	 */
	int orientation = 2;
	private Context context;

	public AIDemoFolderEn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public AIDemoFolderEn(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public AIDemoFolderEn(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Delegates to FolderBase.inflatePage and casts the result; the cast throws ClassCastException
	 * if the inflated page is not a FolderBase.
	 */
	public static FolderBase getFolder(Launcher launcher, int idx) {
		Object obj = FolderBase.inflatePage(launcher, idx);
		return (FolderBase) obj;
	}

	@Override
	public boolean handleKeyDown(KeyEvent keyEvent) {
		// Only the more tile consumes this key, so focus cannot leave that tile through it; for
		// any other tile, false leaves the key to the caller.
		if (moreContainer.isFocused()) {
			return true;
		}

		return false;
	}

	@Override
	public boolean handleKeyUp(KeyEvent keyEvent) {
		// handleKeyLongPress mirrors this method with the RTL branches swapped. Only the
		// left-to-right branch here returns focus to the page's tab.
		if (!ScreenUtils.isRTL) {

			// In left-to-right layout, these six tiles send focus to the tab in any orientation;
			// the other group does so only in portrait, through the check below.
			if (videoContainer.isFocused() || playbackContainer.isFocused()
					|| musicContainer.isFocused()
					|| translateContainer.isFocused()
					|| weatherContainer.isFocused()
					|| moreContainer.isFocused()) {
				// Only the ACTION_DOWN half of the key returns focus to the page's tab, so one press
				// moves it once.
				if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					Launcher.getInstance().tabLayout.requestTabFocus(pageIndex);
				}
				return true;
			} else {
				// Example: with orientation 1 (portrait) and liveTvContainer focused, the key
				// sends focus to tab 2 and is consumed; in landscape the same tile falls through
				// to false.
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					if (liveTvContainer.isFocused()
							|| appStoreContainer.isFocused()
							|| aiHomeContainer.isFocused()
							|| speakerContainer.isFocused()
							|| shoppingContainer.isFocused()
							|| moreContainer.isFocused()) {
						if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
							Launcher.getInstance().tabLayout.requestTabFocus(pageIndex);
						}
						return true;
					}
				}
			}
		} else {
			// In right-to-left layout this group consumes the key without moving focus, so focus
			// stays on the tile.
			if (liveTvContainer.isFocused() || appStoreContainer.isFocused()
					|| aiHomeContainer.isFocused()
					|| speakerContainer.isFocused()
					|| shoppingContainer.isFocused()
					|| moreContainer.isFocused()) {
				return true;
			} else {
				// In portrait the other group is also consumed here without moving focus; in
				// landscape those tiles return false.
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					if (videoContainer.isFocused()
							|| playbackContainer.isFocused()
							|| musicContainer.isFocused()
							|| translateContainer.isFocused()
							|| weatherContainer.isFocused()
							|| moreContainer.isFocused()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public boolean handleKeyLongPress(KeyEvent keyEvent) {
		// Left-to-right long press only consumes the key for this group; returning focus to the
		// tab happens in the right-to-left branch below.
		if (!ScreenUtils.isRTL) {
			if (liveTvContainer.isFocused() || appStoreContainer.isFocused()
					|| aiHomeContainer.isFocused()
					|| speakerContainer.isFocused()
					|| shoppingContainer.isFocused()
					|| moreContainer.isFocused()) {
				return true;
			} else {
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					if (videoContainer.isFocused()
							|| playbackContainer.isFocused()
							|| musicContainer.isFocused()
							|| translateContainer.isFocused()
							|| weatherContainer.isFocused()
							|| moreContainer.isFocused()) {
						return true;
					}
				}
			}
		} else {

			// Right-to-left counterpart of the left-to-right branch in handleKeyUp: these tiles
			// send focus to tab 2 on ACTION_DOWN.
			if (videoContainer.isFocused() || playbackContainer.isFocused()
					|| musicContainer.isFocused()
					|| translateContainer.isFocused()
					|| weatherContainer.isFocused()
					|| moreContainer.isFocused()) {
				if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					Launcher.getInstance().tabLayout.requestTabFocus(pageIndex);
				}
				return true;
			} else {
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					if (liveTvContainer.isFocused()
							|| appStoreContainer.isFocused()
							|| aiHomeContainer.isFocused()
							|| speakerContainer.isFocused()
							|| shoppingContainer.isFocused()
							|| moreContainer.isFocused()) {
						if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
							Launcher.getInstance().tabLayout.requestTabFocus(pageIndex);
						}
						return true;
					}
				}
			}
		}

		return false;
	}

	@Override
	public boolean handleKeyPress(KeyEvent keyEvent) {
		// In landscape both the live TV and video tiles scroll the page back to its top; in
		// portrait only the video tile does.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (liveTvContainer.isFocused() || videoContainer.isFocused()) {
				((ScrollView) findViewById(R.id.page_demo_en_scroll))
						.smoothScrollTo(0, 0);
				return true;
			}
		} else {
			if (videoContainer.isFocused()) {
				((ScrollView) findViewById(R.id.page_demo_en_scroll))
						.smoothScrollTo(0, 0);
				return true;
			}
		}
		return false;
	}

	@Override
	public void show2() {
	}

	@Override
	public void hide() {
		// The orientation is read only when the page is hidden, so the key handlers use the value
		// from the last hide() and not a fresh query on each key.
		orientation = OrientationHelper.getInstance(context).getOrientation();
		MyLog.d(logTag, "got orientation," + orientation);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Each lookup is cast to HomeItemContainer; a view with this id of another type throws
		// ClassCastException here.
		videoContainer = (HomeItemContainer) this
				.findViewById(R.id.instruction_video);
		liveTvContainer = (HomeItemContainer) this
				.findViewById(R.id.instruction_livetv);
		playbackContainer = (HomeItemContainer) this
				.findViewById(R.id.instruction_playback);
		musicContainer = (HomeItemContainer) this
				.findViewById(R.id.instruction_music);
		aiHomeContainer = (HomeItemContainer) this
				.findViewById(R.id.instruction_aihome);
		translateContainer = (HomeItemContainer) this
				.findViewById(R.id.instruction_translate);
		weatherContainer = (HomeItemContainer) this
				.findViewById(R.id.instruction_weather);
		shoppingContainer = (HomeItemContainer) this
				.findViewById(R.id.instruction_shopping);
		appStoreContainer = (HomeItemContainer) this
				.findViewById(R.id.instruction_appstore);
		speakerContainer = (HomeItemContainer) this
				.findViewById(R.id.instruction_speaker);
		moreContainer = (HomeItemContainer) this
				.findViewById(R.id.instruction_more);
	}

	@Override
	public synchronized void onFocusChange(View v, boolean hasFocus) {
		// Only views with a tag are remembered, and losing focus or an untagged view leaves the
		// previous value; the method is synchronized on this page.
		if (hasFocus && v.getTag() != null) {
			view = v;
		}
	}
}
