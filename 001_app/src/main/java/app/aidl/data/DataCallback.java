/*
 * Receives data pushed from a remote service. DataCallbackStub registers itself under its
 * descriptor, and its onTransact unpacks a DataInfo from the incoming Parcel and hands it to the
 * subclass's onDataReceived. ParcelHelper decodes the nullable-object layout that the sender uses.
 */
package app.aidl.data;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.dazzle.system.service.aidl.DataInfo;

public interface DataCallback extends IInterface {
    void onDataReceived(DataInfo dataInfo);

    public static abstract class ParcelHelper {
        static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
            return readParcelableImpl(parcel, creator);
        }

        private static Object readParcelableImpl(Parcel parcel, Parcelable.Creator creator) {
            // A leading int acts as a presence marker. Zero means the sender wrote null and
            // nothing follows; any other value means the object's fields come next.
            return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
        }
    }

    public static abstract class DataCallbackStub extends Binder implements DataCallback {
        private static final String DESCRIPTOR = "com.dazzle.system.service.aidl.IDataCallback";
        static final int TRANSACTION_onDataReceived = 1;

        public IBinder asBinder() {
            return this;
        }

        public DataCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes from 1 through 16777215 must begin with this interface's token, so a Parcel
            // written for a different descriptor is rejected before any field is read.
            if (code >= TRANSACTION_onDataReceived && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }
            // For this code the stub replies with its descriptor string and does not dispatch.
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onDataReceived) {
                onDataReceived((DataInfo) ParcelHelper.readParcelable(data, DataInfo.CREATOR));
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
