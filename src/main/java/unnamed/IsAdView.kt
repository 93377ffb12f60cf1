package unnamed

import android.view.View
import com.applovin.mediation.nativeAds.MaxNativeAdView
import pdb.app.ads.INativeAdView

/** True for a native ad view (ours or a MAX one) placed in an ad container. */
fun View.isAdView(): Boolean = this is INativeAdView || this is MaxNativeAdView
