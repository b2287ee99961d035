package aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the EVPAD control app's service (action
 * com.aidl.serverproject.remoteserver.RemoteServer). Codes follow the declaration order, from 1.
 */
public interface IJupiterService extends IInterface {
    String controlApp(String json) throws RemoteException;

    String getLiveChannelList() throws RemoteException;

    String getPlaybackChannelList() throws RemoteException;

    String getStbAuth(String appName, int versionCode) throws RemoteException;

    boolean installAppByName(String appName) throws RemoteException;

    boolean openChatgpt(String type) throws RemoteException;

    boolean openLive(String pkg, String activity, String channel) throws RemoteException;

    boolean openLookBack(String token, String liveNum) throws RemoteException;

    boolean openVod(String pkg, String activity, String query) throws RemoteException;

    boolean vodPlayerCtl(String json) throws RemoteException;

    boolean vodSelectCtl(String json) throws RemoteException;

    public static abstract class Stub extends android.os.Binder implements IJupiterService {
        private static final String DESCRIPTOR = "aidl.IJupiterService";
        static final int TRANSACTION_controlApp = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getLiveChannelList = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getPlaybackChannelList = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getStbAuth = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_installAppByName = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_openChatgpt = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_openLive = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_openLookBack = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_openVod = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_vodPlayerCtl = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_vodSelectCtl = IBinder.FIRST_CALL_TRANSACTION + 10;

        /**
         * Returns the local object when the binder is in this process, otherwise a proxy. A null
         * binder gives null.
         */
        public static IJupiterService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface local = iBinder.queryLocalInterface(DESCRIPTOR);
            return (local instanceof IJupiterService) ? (IJupiterService) local : new Proxy(iBinder);
        }

        private static class Proxy implements IJupiterService {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Writes the token and the string arguments in order, then reads the reply: a string
             * when asString, else a boolean written as an int.
             */
            private Object call(int code, boolean asString, String... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (String arg : args) {
                        data.writeString(arg);
                    }
                    this.remote.transact(code, data, reply, 0);
                    reply.readException();
                    return asString ? (Object) reply.readString() : (Object) (reply.readInt() != 0);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String controlApp(String json) throws RemoteException {
                return (String) call(TRANSACTION_controlApp, true, json);
            }

            public String getLiveChannelList() throws RemoteException {
                return (String) call(TRANSACTION_getLiveChannelList, true);
            }

            public String getPlaybackChannelList() throws RemoteException {
                return (String) call(TRANSACTION_getPlaybackChannelList, true);
            }

            public String getStbAuth(String appName, int versionCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appName);
                    data.writeInt(versionCode);
                    this.remote.transact(TRANSACTION_getStbAuth, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean installAppByName(String appName) throws RemoteException {
                return (Boolean) call(TRANSACTION_installAppByName, false, appName);
            }

            public boolean openChatgpt(String type) throws RemoteException {
                return (Boolean) call(TRANSACTION_openChatgpt, false, type);
            }

            public boolean openLive(String pkg, String activity, String channel) throws RemoteException {
                return (Boolean) call(TRANSACTION_openLive, false, pkg, activity, channel);
            }

            public boolean openLookBack(String token, String liveNum) throws RemoteException {
                return (Boolean) call(TRANSACTION_openLookBack, false, token, liveNum);
            }

            public boolean openVod(String pkg, String activity, String query) throws RemoteException {
                return (Boolean) call(TRANSACTION_openVod, false, pkg, activity, query);
            }

            public boolean vodPlayerCtl(String json) throws RemoteException {
                return (Boolean) call(TRANSACTION_vodPlayerCtl, false, json);
            }

            public boolean vodSelectCtl(String json) throws RemoteException {
                return (Boolean) call(TRANSACTION_vodSelectCtl, false, json);
            }
        }
    }
}
