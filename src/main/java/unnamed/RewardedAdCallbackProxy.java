/*
 * Client-side binder proxy for the rewarded ad callback interface. Each event method fills a
 * request parcel from obtainRequest and sends it under its own fixed transaction code. The
 * descriptor string and the codes must match what the remote implementation expects, or calls
 * reach the wrong method. Every method can throw RemoteException when the binder call fails.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zze;

public final class RewardedAdCallbackProxy extends AdsBinderProxy implements RewardedCallback {
    public RewardedAdCallbackProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.rewarded.client.IRewardedAdCallback");
    }

    @Override
    public final void onClicked() throws RemoteException {
        transact(7, obtainRequest());
    }

    @Override
    public final void onImpression() throws RemoteException {
        transact(6, obtainRequest());
    }

    @Override
    public final void onClosed() throws RemoteException {
        transact(2, obtainRequest());
    }

    @Override
    public final void onOpened() throws RemoteException {
        transact(1, obtainRequest());
    }

    @Override
    public final void onShowFailed(int i) throws RemoteException {
        // The int argument is the only payload, written right after obtainRequest returns the
        // parcel.
        Parcel parcel = obtainRequest();
        parcel.writeInt(i);
        transact(4, parcel);
    }

    @Override
    public final void onRewardEarned(RewardPayload reward) throws RemoteException {
        Parcel parcel = obtainRequest();
        // The reward is written with AdsParcels.writeInterface, while the error below uses
        // writeParcelable. The remote reader must decode each in the same way.
        AdsParcels.writeInterface(parcel, reward);
        transact(3, parcel);
    }

    @Override
    public final void onShowFailedWithError(zze error) throws RemoteException {
        Parcel parcel = obtainRequest();
        AdsParcels.writeParcelable(parcel, error);
        transact(5, parcel);
    }
}
