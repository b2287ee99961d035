package app.systemui;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the system-UI voice service (package com.ada.adasystemui). Calls are numbered
 * from 1 in the order declared here; the service must use the same numbers and descriptor.
 */
public interface VoiceService extends IInterface {
    void launchApp(String name) throws RemoteException;

    void closeApp(String name) throws RemoteException;

    void setBrightness(int value) throws RemoteException;

    void adjustBrightness(boolean up) throws RemoteException;

    void setDisplayMode(int mode) throws RemoteException;

    void setSignalSource(int source) throws RemoteException;

    void setVolume(int value) throws RemoteException;

    void adjustVolume(boolean up) throws RemoteException;

    void setMute(boolean mute) throws RemoteException;

    void setBluetooth(boolean on) throws RemoteException;

    void setWifi(boolean on) throws RemoteException;

    void setHotspot(boolean on) throws RemoteException;

    void takeScreenshot() throws RemoteException;

    void setEyeComfort(boolean on) throws RemoteException;

    void turnPage(boolean previous) throws RemoteException;

    void setScreen(boolean on) throws RemoteException;

    void shutdown() throws RemoteException;

    void goHome() throws RemoteException;

    void goBack() throws RemoteException;

    void cleanUp() throws RemoteException;

    void registerListener(VoiceCallback callback) throws RemoteException;

    void unregisterListener(VoiceCallback callback) throws RemoteException;

    public static abstract class Stub extends android.os.Binder implements VoiceService {
        private static final String DESCRIPTOR = "app.systemui.VoiceService";
        static final int TRANSACTION_launchApp = 1;
        static final int TRANSACTION_closeApp = 2;
        static final int TRANSACTION_setBrightness = 3;
        static final int TRANSACTION_adjustBrightness = 4;
        static final int TRANSACTION_setDisplayMode = 5;
        static final int TRANSACTION_setSignalSource = 6;
        static final int TRANSACTION_setVolume = 7;
        static final int TRANSACTION_adjustVolume = 8;
        static final int TRANSACTION_setMute = 9;
        static final int TRANSACTION_setBluetooth = 10;
        static final int TRANSACTION_setWifi = 11;
        static final int TRANSACTION_setHotspot = 12;
        static final int TRANSACTION_takeScreenshot = 13;
        static final int TRANSACTION_setEyeComfort = 14;
        static final int TRANSACTION_turnPage = 15;
        static final int TRANSACTION_setScreen = 16;
        static final int TRANSACTION_shutdown = 17;
        static final int TRANSACTION_goHome = 18;
        static final int TRANSACTION_goBack = 19;
        static final int TRANSACTION_cleanUp = 20;
        static final int TRANSACTION_registerListener = 21;
        static final int TRANSACTION_unregisterListener = 22;

        /**
         * Returns the local object when the binder is in this process, otherwise a proxy. A null
         * binder gives null.
         */
        public static VoiceService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            return (queryLocalInterface == null || !(queryLocalInterface instanceof VoiceService)) ? new Proxy(iBinder) : (VoiceService) queryLocalInterface;
        }

        /**
         * Each call writes the interface token and its one argument (a boolean as an int 0/1, a
         * callback as its binder), transacts and reads the exception before returning.
         */
        private static class Proxy implements VoiceService {
            private IBinder remote;

            Proxy(IBinder iBinder) {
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

            public void launchApp(String name) throws RemoteException { call(TRANSACTION_launchApp, name); }

            public void closeApp(String name) throws RemoteException { call(TRANSACTION_closeApp, name); }

            public void setBrightness(int value) throws RemoteException { call(TRANSACTION_setBrightness, value); }

            public void adjustBrightness(boolean up) throws RemoteException { call(TRANSACTION_adjustBrightness, up); }

            public void setDisplayMode(int mode) throws RemoteException { call(TRANSACTION_setDisplayMode, mode); }

            public void setSignalSource(int source) throws RemoteException { call(TRANSACTION_setSignalSource, source); }

            public void setVolume(int value) throws RemoteException { call(TRANSACTION_setVolume, value); }

            public void adjustVolume(boolean up) throws RemoteException { call(TRANSACTION_adjustVolume, up); }

            public void setMute(boolean mute) throws RemoteException { call(TRANSACTION_setMute, mute); }

            public void setBluetooth(boolean on) throws RemoteException { call(TRANSACTION_setBluetooth, on); }

            public void setWifi(boolean on) throws RemoteException { call(TRANSACTION_setWifi, on); }

            public void setHotspot(boolean on) throws RemoteException { call(TRANSACTION_setHotspot, on); }

            public void takeScreenshot() throws RemoteException { call(TRANSACTION_takeScreenshot, null); }

            public void setEyeComfort(boolean on) throws RemoteException { call(TRANSACTION_setEyeComfort, on); }

            public void turnPage(boolean previous) throws RemoteException { call(TRANSACTION_turnPage, previous); }

            public void setScreen(boolean on) throws RemoteException { call(TRANSACTION_setScreen, on); }

            public void shutdown() throws RemoteException { call(TRANSACTION_shutdown, null); }

            public void goHome() throws RemoteException { call(TRANSACTION_goHome, null); }

            public void goBack() throws RemoteException { call(TRANSACTION_goBack, null); }

            public void cleanUp() throws RemoteException { call(TRANSACTION_cleanUp, null); }

            public void registerListener(VoiceCallback callback) throws RemoteException { call(TRANSACTION_registerListener, callback); }

            public void unregisterListener(VoiceCallback callback) throws RemoteException { call(TRANSACTION_unregisterListener, callback); }
        }
    }
}
