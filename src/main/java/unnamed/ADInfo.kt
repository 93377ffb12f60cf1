package unnamed

import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.google.android.gms.ads.nativead.NativeAd

data class ADInfo(
    val maxAd: MaxAd? = null,
    val maxAdView: MaxNativeAdView? = null,
    val nativeAd: NativeAd? = null,
    val displayTime: Long = 0L,
    val extra: Map<*, *>? = null
) {

    /**
     * Declared in the body, so equals, hashCode and copy ignore it.
     */
    private var released = false

    /**
     * Prefers the MAX ad title and falls back to the Google headline.
     */
    val title: String?
        get() = maxAd?.nativeAd?.title ?: nativeAd?.headline

    // True once released, when no ad view is held, or when the native ad is expired
    val isValid: Boolean
        get() {
            if (released) return true
            if (nativeAd != null || maxAdView != null) {
                return nativeAd != null && GoogleAdHelper.isExpired(nativeAd)
            }
            return true
        }

    fun release() {
        AppLog.i("PDBAD", "release ad ${title}")
        // Only the Google native ad is destroyed here.
        nativeAd?.destroy()
        released = true
    }
}

/** A loaded native ad with its view, as the ad controllers and cells hold it. */
typealias NativeAdHolder = ADInfo
