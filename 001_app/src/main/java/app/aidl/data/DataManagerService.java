/*
 * Client side of a remote data service. asInterface turns an IBinder into a DataManagerService: it
 * returns the in-process object when the binder has one registered under the descriptor, and a
 * proxy otherwise. Each proxy method writes the interface token and then its argument into a fresh
 * Parcel, sends it under its transaction code, rethrows any exception recorded in the reply, reads
 * the result and recycles both Parcels. ParcelUtils supplies the nullable DataInfo encoding used
 * in both directions.
 */
package app.aidl.data;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.dazzle.system.service.aidl.DataInfo;

public interface DataManagerService extends IInterface {
    DataInfo exchangeData(DataInfo dataInfo) throws RemoteException;

    boolean checkData(DataInfo dataInfo) throws RemoteException;

    void registerCallback(DataCallback dataCallback) throws RemoteException;

    void unregisterCallback(DataCallback dataCallback) throws RemoteException;

    public static abstract class DataManagerServiceStub extends Binder implements DataManagerService {
        private static final String DESCRIPTOR = "com.dazzle.system.service.aidl.IDataManagerService";
        static final int TRANSACTION_checkData = 2;
        static final int TRANSACTION_exchangeData = 1;
        static final int TRANSACTION_registerCallback = 3;
        static final int TRANSACTION_unregisterCallback = 4;

        /**
         * A null binder yields null rather than a proxy, so callers must check the result before
         * use.
         */
        public static DataManagerService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // The instanceof check covers a local object that is registered under this descriptor
            // but does not implement the interface; calls to such an object still go through the
            // proxy.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof DataManagerService)) ? new DataManagerServiceProxy(iBinder) : (DataManagerService) queryLocalInterface;
        }

        private static class DataManagerServiceProxy implements DataManagerService {
            private IBinder remote;

            public IBinder asBinder() {
                return this.remote;
            }

            DataManagerServiceProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public DataInfo exchangeData(DataInfo dataInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token comes first and the argument follows it; a receiver using the same
                    // descriptor and layout reads them in this order.
                    data.writeInterfaceToken(DataManagerServiceStub.DESCRIPTOR);
                    ParcelUtils.writeParcelable(data, dataInfo, 0);
                    this.remote.transact(DataManagerServiceStub.TRANSACTION_exchangeData, data, reply, 0);
                    reply.readException();
                    // The returned DataInfo is null when the reply's presence marker is zero.
                    return (DataInfo) ParcelUtils.readParcelable(reply, DataInfo.CREATOR);
                } finally {
                    // Both Parcels come from a shared pool, so they are handed back even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean checkData(DataInfo dataInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DataManagerServiceStub.DESCRIPTOR);
                    ParcelUtils.writeParcelable(data, dataInfo, 0);
                    this.remote.transact(DataManagerServiceStub.TRANSACTION_checkData, data, reply, 0);
                    reply.readException();
                    // The boolean travels as an int, and any nonzero value means true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void registerCallback(DataCallback dataCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DataManagerServiceStub.DESCRIPTOR);
                    // writeStrongInterface writes the callback's binder, so the receiver gets a
                    // reference through which it can transact with the callback.
                    // unregisterCallback sends the same binder to identify it.
                    data.writeStrongInterface(dataCallback);
                    this.remote.transact(DataManagerServiceStub.TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void unregisterCallback(DataCallback dataCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DataManagerServiceStub.DESCRIPTOR);
                    data.writeStrongInterface(dataCallback);
                    this.remote.transact(DataManagerServiceStub.TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static abstract class ParcelUtils {
            static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
                return readParcelableImpl(parcel, creator);
            }

            static void writeParcelable(Parcel parcel, Parcelable parcelable, int flags) {
                writeParcelableImpl(parcel, parcelable, flags);
            }

            private static Object readParcelableImpl(Parcel parcel, Parcelable.Creator creator) {
                return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
            }

            private static void writeParcelableImpl(Parcel parcel, Parcelable parcelable, int flags) {
                if (parcelable != null) {
                    // The presence marker 1, which is the value of TRANSACTION_exchangeData,
                    // precedes the object's own fields. readParcelableImpl only checks for
                    // nonzero, so any nonzero marker would decode the same way.
                    parcel.writeInt(TRANSACTION_exchangeData);
                    parcelable.writeToParcel(parcel, flags);
                } else {
                    // Null is encoded as a lone 0 with no fields after it.
                    parcel.writeInt(0);
                }
            }
        }
    }
}
