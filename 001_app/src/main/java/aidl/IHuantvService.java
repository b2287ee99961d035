package aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the Huan broadband box's live-control service (action
 * tv.huan.broadbandbox.LiveControlService). Code 1 is openLive.
 */
public interface IHuantvService extends IInterface {
    /** type is one of change_type_index|next|pre|id; value is the index, "-1" or the channel. */
    void openLive(String type, String value) throws RemoteException;

    public static abstract class Stub extends android.os.Binder implements IHuantvService {
        private static final String DESCRIPTOR = "aidl.IHuantvService";
        static final int TRANSACTION_openLive = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * Returns the local object when the binder is in this process, otherwise a proxy. A null
         * binder gives null.
         */
        public static IHuantvService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface local = iBinder.queryLocalInterface(DESCRIPTOR);
            return (local instanceof IHuantvService) ? (IHuantvService) local : new Proxy(iBinder);
        }

        private static class Proxy implements IHuantvService {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void openLive(String type, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(type);
                    data.writeString(value);
                    this.remote.transact(TRANSACTION_openLive, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
