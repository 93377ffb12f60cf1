/*
 * Callbacks for an ad being loaded (with its metadata), shown and dismissed.
 */
package unnamed;

import com.google.android.gms.ads.internal.client.zzl;

public interface AdEventListener {
    void onAdLoaded(zzl metadata);
    void onAdShown();
    void onAdDismissed();
}
