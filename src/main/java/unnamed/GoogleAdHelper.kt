package unnamed

import com.google.android.gms.ads.nativead.NativeAd
import java.util.WeakHashMap

/**
 * Helpers for Google native ads.
 */
object GoogleAdHelper {
    /** A Google native ad should be shown within an hour of its load. */
    private const val MAX_AGE_MS = 60 * 60 * 1000L

    private val firstSeen = WeakHashMap<NativeAd, Long>()

    /** True once the ad is older than an hour, counted from the first time it is asked about. */
    @Synchronized
    fun isExpired(ad: NativeAd): Boolean {
        val since = firstSeen.getOrPut(ad) { System.currentTimeMillis() }
        return System.currentTimeMillis() - since > MAX_AGE_MS
    }
}
