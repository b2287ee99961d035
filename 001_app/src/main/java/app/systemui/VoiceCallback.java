package app.systemui;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback the system-UI voice service calls into this process with a state change (type, value).
 * The stub decodes incoming call 1 and dispatches it to onCallback.
 */
public interface VoiceCallback extends IInterface {
    void onCallback(int type, int value) throws RemoteException;

    public static abstract class Stub extends Binder implements VoiceCallback {
        private static final String DESCRIPTOR = "app.systemui.VoiceCallback";
        static final int TRANSACTION_onCallback = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onCallback) {
                data.enforceInterface(DESCRIPTOR);
                int type = data.readInt();
                onCallback(type, data.readInt());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
