/*
 * Client proxy for a remote control service that offers getVersion and sendCommand. asInterface
 * picks the in-process implementation when one is registered under the descriptor, and otherwise
 * wraps the binder in ControllAidlProxy. The proxy's methods write the interface token and any
 * string arguments, transact, rethrow any remote exception and read back a string.
 */
package app.aidl.vision;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ControllAidlInterface extends IInterface {
    String getVersion() throws RemoteException;

    String sendCommand(String command, String firstArg, String secondArg) throws RemoteException;

    public static abstract class ControllAidlStub extends Binder implements ControllAidlInterface {
        private static final String DESCRIPTOR = "com.panora.vision_system.server.IControllAidlInterface";
        static final int TRANSACTION_getVersion = 2;
        static final int TRANSACTION_sendCommand = 1;

        /**
         * Returns null for a null binder, so callers get no proxy in that case.
         */
        public static ControllAidlInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            return (queryLocalInterface == null || !(queryLocalInterface instanceof ControllAidlInterface)) ? new ControllAidlProxy(iBinder) : (ControllAidlInterface) queryLocalInterface;
        }

        private static class ControllAidlProxy implements ControllAidlInterface {
            private IBinder remote;

            public IBinder asBinder() {
                return this.remote;
            }

            ControllAidlProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            /**
             * The three strings are written in parameter order with no tags, so the receiver tells
             * them apart only by position; writeString accepts null values.
             */
            public String sendCommand(String command, String firstArg, String secondArg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ControllAidlStub.DESCRIPTOR);
                    data.writeString(command);
                    data.writeString(firstArg);
                    data.writeString(secondArg);
                    this.remote.transact(ControllAidlStub.TRANSACTION_sendCommand, data, reply, 0);
                    reply.readException();
                    // The reply string is null if the remote side wrote null.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ControllAidlStub.DESCRIPTOR);
                    // Only the token is sent; the reply carries the version string after the
                    // exception header.
                    this.remote.transact(ControllAidlStub.TRANSACTION_getVersion, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
