/*
 * Launches an ad overlay. a() marks the ad state, builds a zzj configuration from the settings,
 * the stored context and the request, and notifies the optional listener. It then hands zzn.zza an
 * AdOverlayInfoParcel built from the session's handler, the stored state, request, response and ad
 * object, and that configuration.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel;
import com.google.android.gms.ads.internal.overlay.zzn;
import com.google.android.gms.ads.internal.zzj;
import com.google.android.gms.ads.internal.zzt;
import com.google.android.gms.internal.ads.zzcei;

public final class OverlayLauncher2 implements j5b {
    public final zzcei adObject;
    public final q7a adState;
    public final eg9 adSettings;
    public final krc adResponse;
    public final lqc adRequest;
    public final owb overlayFlags;
    public final rb3 sessionGateway;
    public final boolean allowOverlay;
    public final Context context;

    public OverlayLauncher2(Context context, zzcei adObject, rb3 sessionGateway, lqc adRequest,
                             q7a adState, krc adResponse, boolean allowOverlay, eg9 adSettings,
                             owb overlayFlags) {
        this.adObject = adObject;
        this.sessionGateway = sessionGateway;
        this.adRequest = adRequest;
        this.adState = adState;
        this.adResponse = adResponse;
        this.adSettings = adSettings;
        this.context = context;
        this.allowOverlay = allowOverlay;
        this.overlayFlags = overlayFlags;
    }

    @Override
    public final void a(boolean closeable, Context context, aua adListener) {
        w3b session = (w3b)ojd.q(this.sessionGateway);
        this.adState.y0(true);

        boolean overlayEnabled;
        // When allowOverlay is false, the three settings-derived values become false, false and
        // 0.0F without any call to adSettings.
        if (this.allowOverlay) {
            overlayEnabled = this.adSettings.e(false);
        } else {
            overlayEnabled = false;
        }

        zzt.zzp();
        // Uses the stored context, not the context passed to a(), which is used only to launch the
        // overlay.
        boolean contextFlag = com.google.android.gms.ads.internal.util.zzt.zzH(this.context);

        boolean settingsFlag = this.allowOverlay ? this.adSettings.d() : false;

        float settingsValue = this.allowOverlay ? this.adSettings.a() : 0.0F;

        boolean requestFlag = this.adRequest.P;

        // The arguments are positional: the -1 and the trailing false are fixed, and closeable
        // comes from the caller, so reordering them would change their meaning.
        zzj adConfig = new zzj(overlayEnabled, contextFlag, settingsFlag, settingsValue, -1, closeable, requestFlag, false);

        // A null listener skips zzf(), and null is still passed into the parcel.
        if (adListener != null) {
            adListener.zzf();
        }

        zzt.zzi();

        y4b handler = session.j();
        q7a state = this.adState;
        lqc request = this.adRequest;
        zzcei object = this.adObject;
        int requestMode = request.R;

        String requestText = request.C;

        qqc t = request.t;
        String b = t.b;
        String a2 = t.a;

        krc flags = this.adResponse;
        // overlayFlags reach the parcel only when request.j0 is true; otherwise null is passed.
        owb flag = request.j0 ? this.overlayFlags : null;
        String responseText = flags.f;

        zzn.zza(context, new AdOverlayInfoParcel(null, handler, null, state, requestMode, object, requestText, adConfig, b, a2, responseText, adListener, flag), true);
    }
}
