package app.systemui.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Events the LED system-UI service sends back (AbsenVoiceController's log lines name them: colour
 * temperature, brightness, source change, saturation, contrast, source connect). Calls 1..6 in
 * the order declared; each carries its int arguments in order.
 */
public interface AbsenSystemUiCallback extends IInterface {
    void onSizeChanged(int oldValue, int newValue) throws RemoteException;

    void onVisibilityChanged(int oldValue, int newValue) throws RemoteException;

    void onModeChanged(int hdmi) throws RemoteException;

    void onDisplayChanged(int oldValue, int newValue) throws RemoteException;

    void onLayoutChanged(int oldValue, int newValue) throws RemoteException;

    void onStatusChanged(int state, int hdmi) throws RemoteException;

    public static abstract class AbsenSystemUiCallbackStub extends Binder implements AbsenSystemUiCallback {
        private static final String DESCRIPTOR = "app.systemui.ipc.AbsenSystemUiCallback";
        static final int TRANSACTION_onSizeChanged = 1;
        static final int TRANSACTION_onVisibilityChanged = 2;
        static final int TRANSACTION_onModeChanged = 3;
        static final int TRANSACTION_onDisplayChanged = 4;
        static final int TRANSACTION_onLayoutChanged = 5;
        static final int TRANSACTION_onStatusChanged = 6;

        public AbsenSystemUiCallbackStub() {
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
            if (code < TRANSACTION_onSizeChanged || code > TRANSACTION_onStatusChanged) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int first = data.readInt();
            switch (code) {
                case TRANSACTION_onSizeChanged:
                    onSizeChanged(first, data.readInt());
                    break;
                case TRANSACTION_onVisibilityChanged:
                    onVisibilityChanged(first, data.readInt());
                    break;
                case TRANSACTION_onModeChanged:
                    onModeChanged(first);
                    break;
                case TRANSACTION_onDisplayChanged:
                    onDisplayChanged(first, data.readInt());
                    break;
                case TRANSACTION_onLayoutChanged:
                    onLayoutChanged(first, data.readInt());
                    break;
                default:
                    onStatusChanged(first, data.readInt());
                    break;
            }
            reply.writeNoException();
            return true;
        }
    }
}
