/*
 * Settings page in the launcher's folder tabs that lets the user pick a speech recognition engine
 * and a recognition language with radio groups. onFinishInflate loads the cached SettingInfo,
 * binds the radio views and checks the engine button that matches the stored engine. It then
 * installs listeners that save the choice to shared preferences, notify the monitor service and
 * send a confirmation text to the synthesizer service. The key handlers decide whether to consume
 * a key and whether to move focus back to tab 5. They go by which radio has focus, the RTL flag
 * and the orientation value last read in hide().
 */
package com.sellator.aispeech.launcher.folders;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sellator.aispeech.launcher.Launcher;
import com.sellator.aispeech.launcher.folders.base.FolderBase;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.superuser.SettingInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;
import com.sellator.aispeech.utils.ScreenUtils;
import com.sellator.aispeech.utils.SystemUtils;
import com.sellator.aispeechgl.R;

import app.device.SpeechEngineUtil;

import v4.OrientationHelper;

public class AISettingFolder extends FolderBase {
	private Context context;
	/**
	 * Stays null if the cache load returns null; the listeners then skip saving and messaging.
	 */
	private SettingInfo settingInfo = null;
	private String logTag = "AISettingFolder";

	RadioGroup engineRadioGroup;
	RadioButton sylelinEngineRadio;
	RadioButton googleEngineRadio;
	RadioGroup recLangRadioGroup;
	RadioButton recLangAutoRadio;
	RadioGroup speakLangRadioGroup;
	RadioButton speakLangAutoRadio;

	/**
	 * This is the same value that is passed to requestTabFocus in the key handlers
	 * below.
	 */
	final int pageType = 5;
	/**
	 * Read again on every hide(). The key handlers compare it only with 1 and 2, so any other
	 * value makes every orientation-gated branch fall through.
	 */
	int orientation = 2; // 手机方向

	/**
	 * Static accessors that the anonymous listeners in onFinishInflate use to reach this
	 * instance's context and settings.
	 */
	static Context getFolderContext(AISettingFolder page) {
		return page.context;
	}

	static SettingInfo getSettingInfo(AISettingFolder page) {
		return page.settingInfo;
	}

	public AISettingFolder(Context pContext, AttributeSet pAttrs, int pDefStyle) {
		super(pContext, pAttrs, pDefStyle);
		context = pContext;
	}

	public AISettingFolder(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		context = pContext;
	}

	public AISettingFolder(Context pContext) {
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
		// Returning true consumes the key. && binds tighter than ||, so the sylelin and rec-lang
		// checks both need orientation 2. speakLangAutoRadio is consumed in any orientation.
		if ((speakLangAutoRadio.isFocused())
				|| ((sylelinEngineRadio.isFocused()) && (orientation == 2) )
				||  ((recLangAutoRadio.isFocused()))  && (orientation == 2) ) {
			return true;
		}
		return false;
	}

	@Override
	public boolean handleKeyUp(KeyEvent event) {
		// In RTL this handler applies the rules that handleKeyLongPress uses for non-RTL layout,
		// and the reverse, so the two handlers swap roles when the layout direction flips.
		if (ScreenUtils.isRTL) {
			// speakLangAutoRadio consumes the key in any orientation; the other three radios
			// consume it only in orientation 1, and no tab focus is requested here.
			if (speakLangAutoRadio.isFocused()) {
				return true;
			} else if (orientation == 1 && (googleEngineRadio.isFocused() || sylelinEngineRadio.isFocused()
					|| recLangAutoRadio.isFocused())) {
				return true;
			}
		} else {
			if ((googleEngineRadio.isFocused()) || (sylelinEngineRadio.isFocused() )) {
				// Focus goes back to tab 5 only on ACTION_DOWN, so a key's down and up do not both fire. The event
				// is consumed either way.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					Launcher.getInstance().tabLayout.requestTabFocus(5);
				}
				return true;
			} else if (orientation == 1 && (speakLangAutoRadio.isFocused())) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					Launcher.getInstance().tabLayout.requestTabFocus(5);
				}
				return true;
			} else if (orientation == 1 && (recLangAutoRadio.isFocused())) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					Launcher.getInstance().tabLayout.requestTabFocus(5);
				}
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean handleKeyLongPress(KeyEvent event) {
		if (ScreenUtils.isRTL) {
			if ((googleEngineRadio.isFocused()) || (sylelinEngineRadio.isFocused() )) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					Launcher.getInstance().tabLayout.requestTabFocus(5);
				}
				return true;
			} else if (orientation == 1 && (speakLangAutoRadio.isFocused())) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					Launcher.getInstance().tabLayout.requestTabFocus(5);
				}
				return true;
			} else if (orientation == 1 && (recLangAutoRadio.isFocused())) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					Launcher.getInstance().tabLayout.requestTabFocus(5);
				}
				return true;
			}
		} else {
			if (speakLangAutoRadio.isFocused()) {
				return true;
			} else if (orientation == 1 && (googleEngineRadio.isFocused() || sylelinEngineRadio.isFocused()
					|| recLangAutoRadio.isFocused())) {
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean handleKeyPress(KeyEvent event) {
		// googleEngineRadio consumes the key in any orientation, and the two auto radios only in
		// orientation 2; for example, orientation 1 with recLangAutoRadio focused returns false.
		if ((speakLangAutoRadio.isFocused()) && (orientation == 2)) {
			return true;
		} else if ((googleEngineRadio.isFocused())) {
			return true;
		} else{
			return (recLangAutoRadio.isFocused())  && (orientation == 2);
		}
	}

	@Override
	public void show2() {
	}

	@Override
	public void hide() {

		// The only place in this class that updates orientation, so key handling after a rotation
		// uses the value read at the last hide().
		orientation = OrientationHelper.getInstance(context).getOrientation();
		MyLog.d(logTag, "got orientation," + orientation);
	}

	@Override
	public synchronized void onFocusChange(View v, boolean hasFocus) {
		// Keeps the last focused tagged view in the inherited view field; losing focus or an
		// untagged view leaves it unchanged.
		if (hasFocus && v.getTag() != null) {
			view = v;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The listeners look this field up through getSettingInfo when they fire, so a null here
		// disables saving for the life of the page.
		settingInfo = SettingInfo.loadSettingInfoCache(context);

		// The key handlers dereference these radios, so they must not run before inflation
		// finishes.
		recLangAutoRadio = (RadioButton) findViewById(R.id.rec_lang_auto);
		speakLangAutoRadio = (RadioButton) findViewById(R.id.speak_lang_auto);

		googleEngineRadio = (RadioButton) findViewById(R.id.recg_engine_google);
		sylelinEngineRadio = (RadioButton) findViewById(R.id.recg_engine_sylelin);
		engineRadioGroup = (RadioGroup) findViewById(R.id.recg_engine_rdg);
		recLangRadioGroup = (RadioGroup) findViewById(R.id.rec_lang_rdg);
		speakLangRadioGroup = (RadioGroup) findViewById(R.id.speak_lang_rdg);

		// Init Radio Group
		int engine = 2; //Default google
		if (settingInfo != null) {
			engine = settingInfo.getSpeechEngine();
		}
		// Example: a stored engine of 1 checks sylelinEngineRadio; 2, any other value, or a null
		// settingInfo (engine stays 2) checks googleEngineRadio.
		switch (engine) {
			case 1:
				engineRadioGroup.check(sylelinEngineRadio.getId());
				break;
			case 2:
				engineRadioGroup.check(googleEngineRadio.getId());
				break;
			default:
				engineRadioGroup.check(googleEngineRadio.getId());
				break;
		}

		// Registered after the initial check above, so restoring the saved engine does not save,
		// broadcast or speak anything.
		engineRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An unknown id leaves engineType at 0, and the guard below then sends nothing,
				// not even the failure text built here.
				int engineType = 0;
				String strMsg = getFolderContext(AISettingFolder.this).getResources()
						.getString(R.string.asr_text_setting_failed);
				switch (checkedId) {
					case R.id.recg_engine_google:
						engineType = 2;
						strMsg = getFolderContext(AISettingFolder.this).getResources()
								.getString(R.string.asr_text_switch_engine_google);
						break;
					case R.id.recg_engine_sylelin:
						engineType = 1;
						strMsg = getFolderContext(AISettingFolder.this).getResources()
								.getString(R.string.asr_text_switch_engine_baidu);
						break;
					default:
						engineType = 0;
						break;
				}

				if ((engineType != 0) && (getSettingInfo(AISettingFolder.this) != null)) {
					// Saves the type under speechEngine, then tells the monitor service the engine
					// name that SpeechEngineUtil maps the type to, then sends the confirmation
					// text to the synthesizer service.
					SharedPrefsCtl sPrefs = new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName());
					sPrefs.save(getFolderContext(AISettingFolder.this), "speechEngine",
							engineType);
					String engineName = SpeechEngineUtil.engineTypeToName(engineType);
					SystemUtils.sendActionToMonitorService(getFolderContext(AISettingFolder.this), "asr.engine",
							engineName);
					SystemUtils.sendAudioTextToSynthesizerService(getFolderContext(AISettingFolder.this), strMsg);
				}
			}
		});

		recLangRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the two language ids set a locale; any other id leaves it null, and
				// TextUtils.isEmpty then skips the save and both messages.
				String locale = null;
				String strMsg = getFolderContext(AISettingFolder.this).getResources()
						.getString(R.string.asr_text_setting_failed);
				switch (checkedId) {

					case R.id.rec_lang_chs:
						locale = "zh_CN";
						// These confirmation texts are literals, while the engine messages come
						// from string resources.
						strMsg = "已切换为普通话模式";
						break;

					case R.id.rec_lang_eng:
						locale = "en_US";
						strMsg = "Switch to English Mode";
						break;
					default:
						break;
				}

				if (!TextUtils.isEmpty(locale) && (getSettingInfo(AISettingFolder.this)) != null) {
					SharedPrefsCtl sPrefs = new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName());
					sPrefs.save(getFolderContext(AISettingFolder.this), "languageLocale", locale);
					SystemUtils.sendActionToMonitorService(getFolderContext(AISettingFolder.this), "asr.lang.locale",
							locale);
					SystemUtils.sendAudioTextToSynthesizerService(getFolderContext(AISettingFolder.this), strMsg);
				}
			}
		});
	}

}
