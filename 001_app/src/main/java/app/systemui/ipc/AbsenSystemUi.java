package app.systemui.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the LED system-UI service (package com.absen.systemui). The method names are the
 * ones the service publishes; AbsenVoiceController's comments tell what each one does (for example
 * getBrightness(int) sets the volume). Calls are numbered from 1 in the order declared here.
 */
public interface AbsenSystemUi extends IInterface {
    void registerCallback(AbsenSystemUiCallback callback) throws RemoteException;

    void unregisterCallback(AbsenSystemUiCallback callback) throws RemoteException;

    void getPropertyValue(String name) throws RemoteException;

    void setAlwaysOn(boolean on) throws RemoteException;

    void setRecentsVisible(boolean on) throws RemoteException;

    void getMode() throws RemoteException;

    void setImmersive(boolean on) throws RemoteException;

    void setDarkMode(boolean previous) throws RemoteException;

    void getFlags(int source) throws RemoteException;

    void getBrightness(int volume) throws RemoteException;

    void setGestureEnabled(boolean up) throws RemoteException;

    void setKeyguardVisible(boolean mute) throws RemoteException;

    void getStatus(int brightness) throws RemoteException;

    void setBlurEnabled(boolean up) throws RemoteException;

    void getLevel(int mode) throws RemoteException;

    void getVersion() throws RemoteException;

    void setNotificationsEnabled(boolean on) throws RemoteException;

    public static abstract class AbsenSystemUiStub extends Binder implements AbsenSystemUi {
        private static final String DESCRIPTOR = "app.systemui.ipc.AbsenSystemUi";
        static final int TRANSACTION_registerCallback = 1;
        static final int TRANSACTION_unregisterCallback = 2;
        static final int TRANSACTION_getPropertyValue = 3;
        static final int TRANSACTION_setAlwaysOn = 4;
        static final int TRANSACTION_setRecentsVisible = 5;
        static final int TRANSACTION_getMode = 6;
        static final int TRANSACTION_setImmersive = 7;
        static final int TRANSACTION_setDarkMode = 8;
        static final int TRANSACTION_getFlags = 9;
        static final int TRANSACTION_getBrightness = 10;
        static final int TRANSACTION_setGestureEnabled = 11;
        static final int TRANSACTION_setKeyguardVisible = 12;
        static final int TRANSACTION_getStatus = 13;
        static final int TRANSACTION_setBlurEnabled = 14;
        static final int TRANSACTION_getLevel = 15;
        static final int TRANSACTION_getVersion = 16;
        static final int TRANSACTION_setNotificationsEnabled = 17;

        /**
         * Returns the local object when the binder is in this process, otherwise a proxy. A null
         * binder gives null.
         */
        public static AbsenSystemUi asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            return (queryLocalInterface == null || !(queryLocalInterface instanceof AbsenSystemUi)) ? new AbsenSystemUiProxy(iBinder) : (AbsenSystemUi) queryLocalInterface;
        }

        /**
         * Each call writes the interface token and its one argument (a boolean as an int 0/1, a
         * callback as its binder), transacts and reads the exception before returning.
         */
        private static class AbsenSystemUiProxy implements AbsenSystemUi {
            private IBinder remote;

            AbsenSystemUiProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            private void call(int code, Object arg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (arg instanceof String) {
                        data.writeString((String) arg);
                    } else if (arg instanceof Integer) {
                        data.writeInt((Integer) arg);
                    } else if (arg instanceof Boolean) {
                        data.writeInt((Boolean) arg ? 1 : 0);
                    } else if (arg instanceof IInterface) {
                        data.writeStrongBinder(((IInterface) arg).asBinder());
                    }
                    this.remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void registerCallback(AbsenSystemUiCallback callback) throws RemoteException { call(TRANSACTION_registerCallback, callback); }

            public void unregisterCallback(AbsenSystemUiCallback callback) throws RemoteException { call(TRANSACTION_unregisterCallback, callback); }

            public void getPropertyValue(String name) throws RemoteException { call(TRANSACTION_getPropertyValue, name); }

            public void setAlwaysOn(boolean on) throws RemoteException { call(TRANSACTION_setAlwaysOn, on); }

            public void setRecentsVisible(boolean on) throws RemoteException { call(TRANSACTION_setRecentsVisible, on); }

            public void getMode() throws RemoteException { call(TRANSACTION_getMode, null); }

            public void setImmersive(boolean on) throws RemoteException { call(TRANSACTION_setImmersive, on); }

            public void setDarkMode(boolean previous) throws RemoteException { call(TRANSACTION_setDarkMode, previous); }

            public void getFlags(int source) throws RemoteException { call(TRANSACTION_getFlags, source); }

            public void getBrightness(int volume) throws RemoteException { call(TRANSACTION_getBrightness, volume); }

            public void setGestureEnabled(boolean up) throws RemoteException { call(TRANSACTION_setGestureEnabled, up); }

            public void setKeyguardVisible(boolean mute) throws RemoteException { call(TRANSACTION_setKeyguardVisible, mute); }

            public void getStatus(int brightness) throws RemoteException { call(TRANSACTION_getStatus, brightness); }

            public void setBlurEnabled(boolean up) throws RemoteException { call(TRANSACTION_setBlurEnabled, up); }

            public void getLevel(int mode) throws RemoteException { call(TRANSACTION_getLevel, mode); }

            public void getVersion() throws RemoteException { call(TRANSACTION_getVersion, null); }

            public void setNotificationsEnabled(boolean on) throws RemoteException { call(TRANSACTION_setNotificationsEnabled, on); }
        }
    }
}
