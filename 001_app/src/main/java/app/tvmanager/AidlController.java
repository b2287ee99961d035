/*
 * Binds on demand to a remote manager service over AIDL and exposes blocking wrappers for changing
 * channel or source, listing channels or sources, reading the top activity and initializing the
 * customer. One process-wide instance from getInstance holds the binder in a volatile field. Each
 * public call that finds the link down starts a bind through ensureConnected, sleeps 500 ms so
 * onServiceConnected can run, then copies the binder and returns false or null if it is still
 * missing. On connect, a source-change callback and, for manager version 3100 or newer, a
 * customer-id callback are registered; the customer callback answers with channelId, which
 * updateCustomer can replace.
 */
package app.tvmanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;

import java.util.Map;

import aidl.CustomerIdCallback;
import aidl.SourceChangeCallback;
import aidl.TvManagerService;

public class AidlController {
    private static final String TAG = "AidlController";

    /**
     * Written by the connection callbacks and read by every caller; volatile so callers see the
     * latest binder, and each caller copies it to a local so a later null write cannot land
     * between its check and its call.
     */
    volatile TvManagerService service;

    /**
     * Set true only after onServiceConnected gets a non-null binder; cleared by
     * onServiceDisconnected and by disconnect.
     */
    private volatile boolean connected = false;
    private ServiceConnection serviceConnection;
    private Context context;
    /**
     * Version code of the manager package, read once at construction: below 3000 most calls return
     * false or null without binding, and 3100 or more adds the customer callback.
     */
    private int managerVersion;
    /**
     * Starts as the build channel id and is returned to the remote side by customerCallback;
     * updateCustomer replaces it with any non-empty name.
     */
    private String channelId;
    private AidlController(Context context){
        this.context = context;
        this.connected = false;
        channelId = BaseUtils.getChannelID(context);
        managerVersion = BaseUtils.getPackageVersionCode(this.context, "com.sellator.TVManager");
        MyLog.d(TAG, "manager version:" + managerVersion);
    }

    /**
     * Synchronized so two callers that both see connected false cannot bind twice at once; a
     * leftover binder is cleared through disconnect before a fresh bind.
     */
    private synchronized void ensureConnected(){
        if(!connected){
            if(service != null){
                MyLog.d(TAG, "reconnect-----");
                disconnect();
            } else {
                MyLog.d(TAG, "reinit-----");
            }

            bindService();
        }
    }

    /**
     * The remote service calls getCustomerId to read the current channelId; registered only when
     * managerVersion is at least 3100.
     */
    private CustomerIdCallback customerCallback = new CustomerIdCallback.CustomerIdCallbackStub() {

        @Override
        public String getCustomerId() {
            MyLog.i(TAG, "getCustomerId");
            return channelId;
        }
    };

    /**
     * Only logs the new source; nothing else reacts to source changes.
     */
    private SourceChangeCallback sourceCallback = new SourceChangeCallback.SourceChangeCallbackStub() {
        @Override
        public void onSourceChanged(int newSource) {
            MyLog.i(TAG, "update sourceChanged:" + newSource);

        }
    };

    /**
     * Unbinds any previous connection first, ignoring failures, so at most one ServiceConnection
     * stays bound; the target component is named explicitly.
     */
    private void bindService(){
        if (serviceConnection != null) {
            try {
                context.unbindService(serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            serviceConnection = null;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.sellator.TVManager", "com.sellator.TVManager.TVManagerService"));
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                MyLog.i(TAG, "onServiceConnected");
                // If asInterface yields null, connected stays false and callers keep returning
                // false or null.
                service = TvManagerService.TvManagerServiceProxy.asInterface(binder);
                if(service != null) {
                    try {
                        // the customer callback is only registered with TVManager 3100 or newer
                        if (managerVersion >= 3100) {
                            service.registerCustomerCallback(customerCallback);
                        }
                        // A registration failure is only logged; connected still becomes true
                        // below, so calls proceed without callbacks.
                        service.registerSourceCallback(sourceCallback);
                    } catch (RemoteException e){
                        MyLog.e(TAG, "register callback error!");
                    }
                    connected = true;
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                MyLog.i(TAG, "onServiceDisconnected");
                // Cleared first so new calls stop using the binder; unregistering on a dead binder
                // may throw, and both catch blocks absorb that.
                connected = false;
                try {
                    if(service != null) {
                        if (managerVersion >= 3100) {
                            service.unregisterCustomerCallback(customerCallback);
                        }
                        try {
                            service.unregisterSourceCallback(sourceCallback);
                        } catch (RemoteException e){
                            MyLog.e(TAG, "unregister callback error!");
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                service = null;
            }
        };
        try {
            // The boolean result of bindService is ignored; serviceConnection is recorded only
            // when no exception is thrown, so the next bindService can unbind it.
            context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
            serviceConnection = conn;
        } catch (Exception e) {
            e.printStackTrace();
            service = null;
        }
    }


    /**
     * Locks on the class so only one instance is built; the first context is kept for its lifetime
     * and contexts passed later are ignored.
     */
    public static AidlController getInstance(Context context) {
        synchronized(AidlController.class) {
            if (instance == null) {
                instance = new AidlController(context);
            }
        }
        return instance;
    }

    /**
     * Example: with managerVersion 2900 it returns false without binding; with 3050 and no link it
     * binds, waits 500 ms, and returns false if the callback has not fired yet, while the next
     * call finds it connected.
     */
    public boolean changeChannel(String channelGroup, String channelNumber) {
        if (managerVersion < 3000) {
            return false;
        }
        try{
            if(!connected) {
                ensureConnected();
                // The only wait for the asynchronous bind; an interrupt is caught by the generic
                // catch and the method goes on to the connected check.
                Thread.sleep(500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Local copy so the null check and the remote call use the same binder.
            TvManagerService svc = service;
            if(!connected || svc == null) {
                return false;
            }
            MyLog.i(TAG, "changeChannel," +channelNumber);
            return svc.changeChannel(channelGroup, channelNumber);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Same connect-and-wait pattern as changeChannel, passing the source type through.
     */
    public boolean changeSource(String channelGroup, int type) {
        if (managerVersion < 3000) {
            return false;
        }
        try{
            if(!connected) {
                ensureConnected();
                Thread.sleep(500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            TvManagerService svc = service;
            if(!connected || svc == null) {
                return false;
            }
            MyLog.i(TAG, "changeSource," +type);
            return svc.changeSource(channelGroup, type);
        } catch (RemoteException e) {
            e.printStackTrace();
            return  false;
        }
    }

    /**
     * Same pattern, but returns null for old versions, no link, or a RemoteException.
     */
    public Map getChannelList(String channelGroup) {
        if (managerVersion < 3000) {
            return null;
        }
        try{
            if(!connected) {
                ensureConnected();
                Thread.sleep(500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            TvManagerService svc = service;
            if(!connected || svc == null) {
                return null;
            }
            MyLog.i(TAG, "getChannelList");
            return svc.getChannelList(channelGroup);
        } catch (RemoteException e) {
            e.printStackTrace();
            return  null;
        }
    }
    /**
     * Same pattern as getChannelList, asking for sources instead.
     */
    public Map getSourceList(String channelGroup) {
        if (managerVersion < 3000) {
            return null;
        }
        try{
            if(!connected) {
                ensureConnected();
                Thread.sleep(500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            TvManagerService svc = service;
            if(!connected || svc == null) {
                return null;
            }
            MyLog.i(TAG, "getSourceList");
            return svc.getSourceList(channelGroup);
        } catch (RemoteException e) {
            e.printStackTrace();
            return  null;
        }
    }

    /**
     * Gated on the manager package being installed rather than on managerVersion, so it is tried
     * even below version 3000.
     */
    public String getTopActivity() {
        if (BaseUtils.checkPackageInstalled(context, "com.sellator.TVManager")) {
            try{
                if(!connected) {
                    ensureConnected();
                    Thread.sleep(500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TvManagerService svc = service;
                if(!connected || svc == null) {
                    return null;
                }
                String topActivity = svc.getTopActivity();
                MyLog.i(TAG, "get top activity:" +topActivity);
                return topActivity;
            } catch (RemoteException e) {
                e.printStackTrace();
                return  null;
            }
        }
        return null;
    }

    /**
     * Same pattern as changeChannel; the boolean comes from the remote side.
     */
    public boolean initCustomerAidl(String customerName) {
        if (managerVersion < 3000) {
            return false;
        }
        try{
            if(!connected) {
                ensureConnected();
                Thread.sleep(500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            TvManagerService svc = service;
            if(!connected || svc == null) {
                return false;
            }
            MyLog.i(TAG, "initCustomerAidl");
            return svc.initCustomerAidl(customerName);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only drops the local binder and flag; the ServiceConnection stays bound until the next
     * bindService unbinds it.
     */
    public void disconnect() {
        if(connected) {
            try {
                if (service != null) {
                    service = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        connected = false;
    }

    private static AidlController instance = null;

    /**
     * Null or empty names are ignored; a new name is what customerCallback returns from then on.
     */
    public void updateCustomer(String name) {
        if (!TextUtils.isEmpty(name)) {
            MyLog.d(TAG, "update customer:" + name);
            channelId = name;
        }
    }
}
