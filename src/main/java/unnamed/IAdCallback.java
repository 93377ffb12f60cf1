/*
 * Remote callback for ad events, named app events and received URLs; each call can throw
 * RemoteException across the process boundary.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface IAdCallback extends IInterface {
   void onAdEvent(com.google.android.gms.ads.internal.client.zze event) throws RemoteException;

   void onAppEvent(String name) throws RemoteException;

   void onUrlReceived(String url) throws RemoteException;
}
