package aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/** The TVManager system app's service: channels, sources, the top activity and the customer id. */
public interface TvManagerService extends IInterface {
    void registerCustomerCallback(CustomerIdCallback callback) throws RemoteException;

    void unregisterCustomerCallback(CustomerIdCallback callback) throws RemoteException;

    void registerSourceCallback(SourceChangeCallback callback) throws RemoteException;

    void unregisterSourceCallback(SourceChangeCallback callback) throws RemoteException;

    boolean changeChannel(String group, String number) throws RemoteException;

    boolean changeSource(String group, int type) throws RemoteException;

    Map getChannelList(String group) throws RemoteException;

    Map getSourceList(String group) throws RemoteException;

    String getTopActivity() throws RemoteException;

    boolean initCustomerAidl(String customerName) throws RemoteException;

    /**
     * The client side: each call writes the interface token and the arguments, transacts, then
     * reads the exception before any result. Codes follow the declaration order above.
     */
    public static class TvManagerServiceProxy implements TvManagerService {
        public static final String DESCRIPTOR = "aidl.TvManagerService";

        static final int TRANSACTION_registerCustomerCallback = 1;
        static final int TRANSACTION_unregisterCustomerCallback = 2;
        static final int TRANSACTION_registerSourceCallback = 3;
        static final int TRANSACTION_unregisterSourceCallback = 4;
        static final int TRANSACTION_changeChannel = 5;
        static final int TRANSACTION_changeSource = 6;
        static final int TRANSACTION_getChannelList = 7;
        static final int TRANSACTION_getSourceList = 8;
        static final int TRANSACTION_getTopActivity = 9;
        static final int TRANSACTION_initCustomerAidl = 10;

        private final IBinder remote;

        TvManagerServiceProxy(IBinder remote) {
            this.remote = remote;
        }

        /** The object itself when the binder lives in this process, otherwise a proxy; null for null. */
        public static TvManagerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof TvManagerService) {
                return (TvManagerService) local;
            }
            return new TvManagerServiceProxy(binder);
        }

        public IBinder asBinder() {
            return remote;
        }

        private Parcel call(int code, Parcel data) throws RemoteException {
            Parcel reply = Parcel.obtain();
            try {
                remote.transact(code, data, reply, 0);
                reply.readException();
                return reply;
            } catch (RemoteException | RuntimeException e) {
                reply.recycle();
                throw e;
            } finally {
                data.recycle();
            }
        }

        private Parcel token() {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            return data;
        }

        public void registerCustomerCallback(CustomerIdCallback callback) throws RemoteException {
            Parcel data = token();
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            Parcel reply = call(TRANSACTION_registerCustomerCallback, data);
            reply.recycle();
        }

        public void unregisterCustomerCallback(CustomerIdCallback callback) throws RemoteException {
            Parcel data = token();
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            Parcel reply = call(TRANSACTION_unregisterCustomerCallback, data);
            reply.recycle();
        }

        public void registerSourceCallback(SourceChangeCallback callback) throws RemoteException {
            Parcel data = token();
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            Parcel reply = call(TRANSACTION_registerSourceCallback, data);
            reply.recycle();
        }

        public void unregisterSourceCallback(SourceChangeCallback callback) throws RemoteException {
            Parcel data = token();
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            Parcel reply = call(TRANSACTION_unregisterSourceCallback, data);
            reply.recycle();
        }

        public boolean changeChannel(String group, String number) throws RemoteException {
            Parcel data = token();
            data.writeString(group);
            data.writeString(number);
            Parcel reply = call(TRANSACTION_changeChannel, data);
            try {
                return reply.readInt() != 0;
            } finally {
                reply.recycle();
            }
        }

        public boolean changeSource(String group, int type) throws RemoteException {
            Parcel data = token();
            data.writeString(group);
            data.writeInt(type);
            Parcel reply = call(TRANSACTION_changeSource, data);
            try {
                return reply.readInt() != 0;
            } finally {
                reply.recycle();
            }
        }

        public Map getChannelList(String group) throws RemoteException {
            Parcel data = token();
            data.writeString(group);
            Parcel reply = call(TRANSACTION_getChannelList, data);
            try {
                return reply.readHashMap(getClass().getClassLoader());
            } finally {
                reply.recycle();
            }
        }

        public Map getSourceList(String group) throws RemoteException {
            Parcel data = token();
            data.writeString(group);
            Parcel reply = call(TRANSACTION_getSourceList, data);
            try {
                return reply.readHashMap(getClass().getClassLoader());
            } finally {
                reply.recycle();
            }
        }

        public String getTopActivity() throws RemoteException {
            Parcel data = token();
            Parcel reply = call(TRANSACTION_getTopActivity, data);
            try {
                return reply.readString();
            } finally {
                reply.recycle();
            }
        }

        public boolean initCustomerAidl(String customerName) throws RemoteException {
            Parcel data = token();
            data.writeString(customerName);
            Parcel reply = call(TRANSACTION_initCustomerAidl, data);
            try {
                return reply.readInt() != 0;
            } finally {
                reply.recycle();
            }
        }
    }
}
