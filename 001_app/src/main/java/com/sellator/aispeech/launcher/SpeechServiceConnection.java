package com.sellator.aispeech.launcher;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.sellator.aispeech.AIMonitorService;

/**
 * The Launcher's binding to AIMonitorService, through which the pages reach the running speech
 * service. Calls made before the binding is up, or after it dropped, are not delivered.
 */
public class SpeechServiceConnection implements ServiceConnection {
    public AIMonitorService mService;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (service instanceof AIMonitorService.LocalBinder) {
            mService = ((AIMonitorService.LocalBinder) service).getService();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mService = null;
    }

    public void setDefaultHotWord(int hotWord) {
        if (mService != null) {
            mService.setDefaultHotWord(hotWord);
        }
    }
}
