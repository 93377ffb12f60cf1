/*
 * Receives binder calls for an adapter-creator interface and turns binders into AdapterCreator
 * instances. asInterface prefers an in-process implementation found under the descriptor and
 * otherwise wraps the binder in AdapterCreatorProxy. dispatchTransaction handles codes 1 to 4.
 * Each one reads a name string, calls ParcelHelper.enforceNoData, calls the matching abstract
 * query, then writes the no-exception header and the result. Subclasses supply the four queries.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AdapterCreatorStub extends BinderBase implements AdapterCreator {

    public AdapterCreatorStub() {
        // The same descriptor string that asInterface queries, so both literals must stay
        // identical.
        super("com.google.android.gms.ads.internal.mediation.client.IAdapterCreator");
    }

    public static AdapterCreator asInterface(IBinder iBinder) {
        // A null binder yields null rather than a proxy.
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.mediation.client.IAdapterCreator");
        if (queryLocalInterface instanceof AdapterCreator) {
            return (AdapterCreator) queryLocalInterface;
        }
        // No local implementation was found, so calls are marshalled through the proxy.
        return new AdapterCreatorProxy(iBinder);
    }

    // Dispatches an incoming binder call by its transaction code
    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean isAdapterAvailable;
        if (code == 1) {
            String name = data.readString();
            ParcelHelper.enforceNoData(data);
            AdapterInfo adapterInfo = getAdapterInfo(name);
            // The no-exception header must precede the result so the reading side can check status
            // before unparceling.
            reply.writeNoException();
            ParcelHelper.writeParcelable(reply, adapterInfo);
        } else if (code == 2) {
            String name = data.readString();
            ParcelHelper.enforceNoData(data);
            isAdapterAvailable = isAdapterAvailable(name);
            reply.writeNoException();
            // Booleans travel as an int, 1 for true and 0 for false; code 4 uses the same
            // encoding.
            reply.writeInt(isAdapterAvailable ? 1 : 0);
        } else if (code == 3) {
            String name = data.readString();
            ParcelHelper.enforceNoData(data);
            AdapterStatus adapterStatus = getAdapterStatus(name);
            reply.writeNoException();
            ParcelHelper.writeParcelable(reply, adapterStatus);
        } else if (code != 4) {
            // Unknown codes return false to report the transaction as unhandled; only code 4
            // reaches the final branch.
            return false;
        } else {
            String name = data.readString();
            ParcelHelper.enforceNoData(data);
            isAdapterAvailable = isAdapterSupported(name);
            reply.writeNoException();
            reply.writeInt(isAdapterAvailable ? 1 : 0);
        }
        return true;
    }
}
