package aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** TVManager tells this process of an input source change through this callback. */
public interface SourceChangeCallback extends IInterface {
    void onSourceChanged(int source) throws RemoteException;

    public static abstract class SourceChangeCallbackStub extends Binder implements SourceChangeCallback {
        static final String DESCRIPTOR = "aidl.SourceChangeCallback";
        static final int TRANSACTION_onSourceChanged = 1;

        public SourceChangeCallbackStub() {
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
            if (code == TRANSACTION_onSourceChanged) {
                data.enforceInterface(DESCRIPTOR);
                onSourceChanged(data.readInt());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
