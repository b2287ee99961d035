package app.voice.control;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.dazzle.system.service.aidl.DataInfo;
import com.sellator.aispeech.log.MyLog;

import app.aidl.data.DataCallback;
import app.aidl.data.DataManagerService;

/**
 * Hands recognised text to the dazzle system service (package com.dazzle.system.service), which
 * carries out the device commands itself. The text goes as DataInfo("voice.command", text): the
 * service first says whether it takes it (checkData), then acts on it (exchangeData).
 */
public class DazzleSystemService {
    private static final String TAG = "DazzleCtrl";
    private static DazzleSystemService instance;
    private Context context;
    private DataManagerService service;

    private final DataCallback.DataCallbackStub callback = new DataCallback.DataCallbackStub() {
        @Override
        public void onDataReceived(DataInfo dataInfo) {
            MyLog.d(TAG, "onDataReceived:" + (dataInfo == null ? null : dataInfo.key + "=" + dataInfo.value));
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            MyLog.i("BindLog", "onServiceConnected");
            service = DataManagerService.DataManagerServiceStub.asInterface(binder);
            try {
                service.registerCallback(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            MyLog.i("BindLog", "onServiceDisconnected");
            service = null;
        }
    };

    private DazzleSystemService(Context context) {
        this.context = context;
    }

    public static synchronized DazzleSystemService getInstance(Context context) {
        if (instance == null) {
            instance = new DazzleSystemService(context);
        }
        return instance;
    }

    /** Binds the service; the connection arrives later. */
    public void start() {
        Intent intent = new Intent("com.dazzle.system.service.aidl.IDataManagerService");
        intent.setPackage("com.dazzle.system.service");
        try {
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the service took the text. Like the other controllers, a command that arrives
     * before the connection starts the bind and is reported as unhandled.
     */
    public boolean processCommand(String text) {
        if (service == null) {
            start();
            return false;
        }
        try {
            DataInfo info = new DataInfo("voice.command", text);
            if (!service.checkData(info)) {
                return false;
            }
            DataInfo result = service.exchangeData(info);
            MyLog.d(TAG, "command:" + text + ", result:" + (result == null ? null : result.value));
            return result != null;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }
}
