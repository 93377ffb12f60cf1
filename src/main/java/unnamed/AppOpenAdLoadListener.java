/*
 * Adapts internal app-open load results to the public AppOpenAd.AppOpenAdLoadCallback. A failure
 * reaches the callback as the LoadAdError taken from the error object, and a loaded handle reaches
 * it wrapped in an AppOpenAdImpl that carries the ad unit id. Both paths do nothing when no
 * callback was supplied.
 */
package unnamed;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.internal.client.zze;

public final class AppOpenAdLoadListener extends AppOpenAdLoadCallbackStub {
    public final String adUnitId;
    public final AppOpenAd.AppOpenAdLoadCallback loadCallback;

    public AppOpenAdLoadListener(AppOpenAd.AppOpenAdLoadCallback loadCallback, String adUnitId) {
        this.loadCallback = loadCallback;
        this.adUnitId = adUnitId;
    }

    /**
     * Error-code notifications are ignored here; only the zze-based failure path reaches the
     * callback.
     */
    @Override
    public final void zzb(int errorCode) {
    }

    @Override
    public final void onAdFailedToLoad(zze error) {
        AppOpenAd.AppOpenAdLoadCallback appOpenAdLoadCallback = this.loadCallback;
        if (appOpenAdLoadCallback != null) {
            LoadAdError loadAdError = error.zzb();
            appOpenAdLoadCallback.onAdFailedToLoad(loadAdError);
        }
    }

    @Override
    public final void onAppOpenAdLoaded(AppOpenAdHandle adHandle) {
        AppOpenAd.AppOpenAdLoadCallback appOpenAdLoadCallback = this.loadCallback;
        if (appOpenAdLoadCallback != null) {
            String str = this.adUnitId;
            // The ad unit id given at construction goes into each loaded ad wrapper.
            AppOpenAdImpl appOpenAd = new AppOpenAdImpl(adHandle, str);
            appOpenAdLoadCallback.onAdLoaded(appOpenAd);
        }
    }
}
