/*
 * Shows the page for the last tab, index 7, which offers an update check. Clicking the update
 * button runs checkForUpdate on a background thread, which sends one of four message codes to
 * messageHandler; the handler then changes the button text or opens an update dialog. While the
 * button is focused, the key handlers report keys as handled, and on ACTION_DOWN they return focus
 * to tab 7 of the launcher's tab layout, with ScreenUtils.isRTL deciding which handler does so.
 */
package com.sellator.aispeech.launcher.folders;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.launcher.Launcher;
import com.sellator.aispeech.launcher.folders.base.FolderBase;
import com.sellator.aispeech.update.UpdateInfo;
import com.sellator.aispeech.update.UpdateInfoProvider;
import com.sellator.aispeech.utils.ScreenUtils;
import com.sellator.aispeechgl.R;

import app.device.SystemIntents;

import app.update2.UpdateDialog;

public class AIAboutFolder extends FolderBase {

    Context context;
    private Button updateButton;

    /**
     * Matches the index TabRadioLayout gives its tab08 button; the handlers pass 7 to
     * requestTabFocus as a literal.
     */
    final int tabIndex = 7;

    public AIAboutFolder(Context context) {
        super(context);
        this.context = context;
    }

    public AIAboutFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AIAboutFolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public static FolderBase getFolder(Launcher launcher, int screen) {
        return (FolderBase) FolderBase.inflatePage(launcher, screen);
    }

    @Override
    public void show2() {
        // nothing todo
    }

    @Override
    public void hide() {
    }

    /**
     * Only ACTION_DOWN moves focus, but both down and up events are reported as handled while the
     * update button is focused.
     */
    @Override
    public boolean handleKeyDown(KeyEvent event) {
        if (updateButton.isFocused()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                Launcher.getInstance().tabLayout.requestTabFocus(7);
            }
            return true;
        }

        return false;
    }

    /**
     * In left-to-right layouts every event is reported as handled whatever has focus; in
     * right-to-left ones only while the update button is focused, and then without moving focus.
     * handleKeyLongPress does the mirror image.
     */
    @Override
    public boolean handleKeyUp(KeyEvent event) {
        if (ScreenUtils.isRTL) {
            if (updateButton.isFocused())
                return true;

            return false;
        } else {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                Launcher.getInstance().tabLayout.requestTabFocus(7);
            }

            return true;
        }
    }

    @Override
    public boolean handleKeyLongPress(KeyEvent event) {
        if (ScreenUtils.isRTL) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                Launcher.getInstance().tabLayout.requestTabFocus(7);
            }

            return true;
        } else {
            if (updateButton.isFocused())
                return true;

            return false;
        }
    }

    @Override
    public boolean handleKeyPress(KeyEvent event) {
        if (updateButton.isFocused()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                Launcher.getInstance().tabLayout.requestTabFocus(7);
            }
            return true;
        }

        return false;
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the folder. Codes: 0 means the check failed, 1 a newer version was found, 2 already
     * latest, 3 no network.
     */
    Handler messageHandler = new Handler() {

        public void handleMessage(Message msg) {

            System.out.println("msg:" + msg);
            switch (msg.what) {
                case 0:
                    updateButton.setText(R.string.check_update_failed);
                    break;
                case 1:
                    startUpdate();
                    break;

                case 2:
                    updateButton.setText(R.string.is_latest_version);
                    break;

                case 3:
                    updateButton.setText(R.string.network_error);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        updateButton = (Button) findViewById(R.id.btn_update);
        updateButton
                .setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        updateButton.requestFocus();
                        checkForUpdate();

                    }
                });
    }

    /**
     * The network check comes first, so no request is made when offline. A null update info counts
     * as up to date, and any exception, including a failed package lookup, maps to code 0.
     */
    private void checkForUpdate() {
        System.out.println("check");
        new Thread() {
            public void run() {

                if (!BaseUtils.isNetworkAvailable(context)) {
                    messageHandler.sendEmptyMessage(3);
                    return;
                }
                try {
                    UpdateInfo info = UpdateInfoProvider
                            .getUpdateInfo(SystemIntents
                                    .getUpdateUrl(context));
                    int versionCode = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionCode;

                    if (info == null
                            || !UpdateDialog.isNewerVersion(info.version,
                            info.targetVersion, versionCode, true)) {
                        messageHandler.sendEmptyMessage(2);
                    } else {
                        messageHandler.sendEmptyMessage(1);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    messageHandler.sendEmptyMessage(0);
                    return;
                }
            }
        }.start();
    }

    /**
     * Records the last focused child that has a tag into the shared view field; TabRadioLayout
     * clears that field when the matching tab's focus changes.
     */
    @Override
    public synchronized void onFocusChange(final View v, final boolean hasFocus) {
        if (hasFocus && v.getTag() != null) {
            view = v;
        }
    }

    /**
     * Errors while creating or starting the dialog are printed, and the button text stays as it
     * was.
     */
    private void startUpdate() {
        try {
            UpdateDialog dialog = new UpdateDialog(context, true);
            dialog.startUpdateCheck();
        } catch (Exception ec) {
            ec.printStackTrace();
        }
    }
}
