package com.sellator.aispeech.launcher.folders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.sellator.aispeech.launcher.Launcher;
import com.sellator.aispeech.launcher.folders.base.FolderBase;
import com.sellator.aispeech.superuser.SettingInfo;
import com.sellator.aispeech.superuser.SharedPrefsCtl;
import com.sellator.aispeech.utils.ScreenUtils;
import com.sellator.aispeechgl.R;

/**
 * Advanced settings (tab 6): whether other sound is muted while recording (pref muteRecording,
 * on by default, read at start-up). The key toward the tab strip hands focus back to tab 6.
 */
public class AIAdvancedSettingFolder extends FolderBase {
    final int pageIndex = 6;
    private CheckBox muteRecordingBox;
    private final SharedPrefsCtl sPrefs = new SharedPrefsCtl(SettingInfo.getSharedPrefsFileName());

    public AIAdvancedSettingFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static FolderBase getFolder(Launcher launcher, int idx) {
        return (FolderBase) FolderBase.inflatePage(launcher, idx);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        muteRecordingBox = (CheckBox) findViewById(R.id.checkBox_mute_recording);
        muteRecordingBox.setOnCheckedChangeListener((box, checked) ->
                sPrefs.save(getContext(), "muteRecording", checked));
    }

    @Override
    public void hide() {
        muteRecordingBox.setChecked(sPrefs.load(getContext(), "muteRecording", true));
    }

    @Override
    public void show2() {
        muteRecordingBox.setChecked(sPrefs.load(getContext(), "muteRecording", true));
    }

    // LEFT, or RIGHT in right-to-left layouts, leaves the page for the tab strip.
    @Override
    public boolean handleKeyUp(KeyEvent event) {
        return !ScreenUtils.isRTL && backToTab(event);
    }

    @Override
    public boolean handleKeyLongPress(KeyEvent event) {
        return ScreenUtils.isRTL && backToTab(event);
    }

    private boolean backToTab(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            Launcher.getInstance().tabLayout.requestTabFocus(pageIndex);
        }
        return true;
    }

    @Override
    public boolean handleKeyDown(KeyEvent event) {
        return false;
    }

    @Override
    public boolean handleKeyPress(KeyEvent event) {
        return false;
    }

    // no view of this page registers for focus changes
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }
}
