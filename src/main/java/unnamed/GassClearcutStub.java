/*
 * Base binder stub under a fixed interface descriptor. It accepts transaction codes 2 through 8,
 * reads and discards their arguments, and replies with no exception. Any other code is reported as
 * not handled.
 */
package unnamed;

import android.os.Parcel;

public abstract class GassClearcutStub extends BaseBinderStub implements GassClearcutApi {
   public GassClearcutStub() {
      super("com.google.android.gms.gass.internal.clearcut.IGassClearcut");
   }

   // Reads the arguments of each known call and discards them.
   @Override
   public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
      switch (code) {
         case 2:
            // Arguments are read in their wire order so the parcel is fully consumed before the
            // check that follows.
            RemoteObjectWrapper.Stub.asInterface(data.readStrongBinder());
            data.readString();
            // Checked after the last read, so it covers the whole argument list of this code.
            ParcelHelper.enforceNoDataAvail(data);
            break;
         case 3:
            // Code 3 carries no arguments, so nothing is read or checked.
            break;
         case 4:
            data.createIntArray();
            ParcelHelper.enforceNoDataAvail(data);
            break;
         case 5:
            data.createByteArray();
            ParcelHelper.enforceNoDataAvail(data);
            break;
         case 6:
            data.readInt();
            ParcelHelper.enforceNoDataAvail(data);
            break;
         case 7:
            data.readInt();
            ParcelHelper.enforceNoDataAvail(data);
            break;
         case 8:
            RemoteObjectWrapper.Stub.asInterface(data.readStrongBinder());
            data.readString();
            data.readString();
            ParcelHelper.enforceNoDataAvail(data);
            break;
         default:
            // Returning false leaves unknown codes to whoever called dispatchTransaction.
            return false;
      }

      // Reached only for handled codes, and the reply holds nothing beyond the no-exception
      // marker.
      reply.writeNoException();
      return true;
   }
}
