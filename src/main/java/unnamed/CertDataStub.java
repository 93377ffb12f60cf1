/*
 * Server side of a binder interface for certificate data: incoming transactions are routed by code
 * to the abstract getters, and their results are written to the reply parcel. asInterface gives
 * callers either the in-process object or a proxy around a remote binder.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class CertDataStub extends BaseBinder implements CertData 
{
    public CertDataStub()
    {
        super("com.google.android.gms.common.internal.ICertData");
    }

    @Override
    public final boolean dispatchTransaction(int transactionCode, Parcel data, Parcel returnParcel, int flags) throws RemoteException 
    {
        // Code 1 replies with the wrapped bytes object and code 2 with an int hash; both write the
        // no-exception header first so the reading side can parse the reply. Any other code
        // returns false, leaving the transaction unhandled.
        switch (transactionCode) 
        {
            case 1: 
                ObjectWrapper wrapper = getBytesWrapper();
                returnParcel.writeNoException();
                ParcelWriter.writeInterface(returnParcel, wrapper);
                break;
            case 2: 
                int hashCode = getCertHashCode();
                returnParcel.writeNoException();
                returnParcel.writeInt(hashCode);
                break;
            default:
                return false;
        }
        return true;
    }

    public static CertData asInterface(IBinder iBinder) 
    {
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.ICertData");
        // A binder living in this process hands back its own implementation, so calls skip parcel
        // marshalling; otherwise they go through the proxy.
        if (queryLocalInterface instanceof CertData) {
            return (CertData) queryLocalInterface;
        }
        return new CertDataProxy(iBinder);
    }

}
