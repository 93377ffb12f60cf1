/*
 * Binder interface for loading ads from a URL or by format (app-open, banner, interstitial), each
 * answering through an AdLoadCallback and able to throw RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzbze;

public interface IAdLoader extends IInterface {
    void loadAdFromUrl(String url, AdLoadCallback callback) throws RemoteException;

    void loadAppOpenAd(zzbze request, AdLoadCallback callback) throws RemoteException;

    void loadBannerAd(zzbze request, AdLoadCallback callback) throws RemoteException;

    void loadInterstitialAd(zzbze request, AdLoadCallback callback) throws RemoteException;
}
