/*
 * Loads an app-open ad. loadAd gets a remote ad object through zzay for the stored ad unit id and
 * sets its orientation unless the value is 3. It then attaches a listener that reports to the
 * caller's load callback and finally hands over the request converted by zzp.zza with the context.
 * Every step runs inside one try block, so a RemoteException from any of these calls is only
 * logged.
 */
package unnamed;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.internal.client.zzay;
import com.google.android.gms.ads.internal.client.zzbu;
import com.google.android.gms.ads.internal.client.zzdx;
import com.google.android.gms.ads.internal.client.zzp;
import com.google.android.gms.ads.internal.client.zzq;
import com.google.android.gms.ads.internal.client.zzw;

public final class AppOpenAdLoader {
    public final Context context;
    public final String adUnitId;
    public final zzdx adRequest;
    public final int orientation;
    public final AppOpenAd.AppOpenAdLoadCallback loadCallback;
    public final zzp adSize;
    /**
     * One session is created per loader and is passed into every ad request it makes.
     */
    public final AdLoadSession loadSession = new AdLoadSession();
    public zzbu ad;

    public AppOpenAdLoader(Context context, String adUnitId, zzdx adRequest,
                           int orientation, AppOpenAd.AppOpenAdLoadCallback loadCallback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adRequest = adRequest;
        this.orientation = orientation;
        this.loadCallback = loadCallback;
        this.adSize = zzp.zza;
    }

    public final void loadAd() {
        try {
            zzq size = zzq.zzb();
            // The result is kept in the ad field. A null result ends the method with nothing else
            // done.
            ad = zzay.zza().zzd(context, size, adUnitId, loadSession);
            if (ad != null) {
                // An orientation of 3 is not forwarded to the ad.
                if (orientation != 3) {
                    ad.zzI(new zzw(orientation));
                }
                ad.zzH(new AppOpenAdLoadListener(loadCallback, adUnitId));
                // Orientation and listener are attached before this call, so both are already in
                // place when the converted request is handed over.
                ad.zzaa(adSize.zza(context, adRequest));
            }
        } catch (RemoteException e) {
            // Any remote failure in the steps above ends up here and is only logged, so no
            // exception reaches the caller.
            AdsLogger.logException("#007 Could not call remote method.", e);
        }
    }
}
