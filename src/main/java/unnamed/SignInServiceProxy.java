/*
 * Binder proxy for the sign-in service that marshals a callback and GoogleSignInOptions into
 * request parcels for two remote calls.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class SignInServiceProxy extends BaseBinderProxy {
    public SignInServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.auth.api.signin.internal.ISignInService");
    }

    public final void signIn(SignInCallbacks callback, GoogleSignInOptions options) throws RemoteException {
        Parcel parcel = obtainRequest();
        // Write order matters: the callback goes before the options. The remote side reads them in
        // that order, under code 103 here and 102 for revokeAccess.
        SignInParcels.writeInterface(parcel, callback);
        SignInParcels.writeParcelable(parcel, options);
        transact(103, parcel);
    }

    public final void revokeAccess(SignInCallbacks callback, GoogleSignInOptions options) throws RemoteException {
        Parcel parcel = obtainRequest();
        SignInParcels.writeInterface(parcel, callback);
        SignInParcels.writeParcelable(parcel, options);
        transact(102, parcel);
    }
}
