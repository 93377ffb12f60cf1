/*
 * Opens an ad overlay on request. launchOverlay calls zzt.zzi(), then passes the context, the
 * AdOverlayInfoParcel from the stored supplier and a true flag to zzn.zza.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel;
import com.google.android.gms.ads.internal.overlay.zzn;
import com.google.android.gms.ads.internal.zzt;

public final class OverlayLauncher implements OverlayLaunchAction {
    public final OverlayInfoSupplier overlayProvider;

    public OverlayLauncher(OverlayInfoSupplier overlayProvider) {
        this.overlayProvider = overlayProvider;
    }

    @Override
    public final void launchOverlay(boolean customTabsEnabled, Context context, LaunchResultListener result) {
        OverlayInfoSupplier overlayProvider = this.overlayProvider;
        try {
            zzt.zzi();
            // The supplier's value is cast to AdOverlayInfoParcel. A mismatch, like any other
            // exception in this block, is caught below, so the caller never sees an exception.
            zzn.zza(context, (AdOverlayInfoParcel) overlayProvider.get(), true);
        } catch (Exception e) {
            // Failures while opening the overlay are ignored.
        }
    }
}
