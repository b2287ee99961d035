package aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** TVManager asks this process for its customer id through this callback. */
public interface CustomerIdCallback extends IInterface {
    String getCustomerId() throws RemoteException;

    public static abstract class CustomerIdCallbackStub extends Binder implements CustomerIdCallback {
        static final String DESCRIPTOR = "aidl.CustomerIdCallback";
        static final int TRANSACTION_getCustomerId = 1;

        public CustomerIdCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_getCustomerId) {
                data.enforceInterface(DESCRIPTOR);
                String id = getCustomerId();
                reply.writeNoException();
                reply.writeString(id);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
