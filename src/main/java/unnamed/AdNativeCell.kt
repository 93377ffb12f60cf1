package unnamed

/**
 * A list item carrying a loaded native ad for placement; loadTime orders cells when a cache
 * evicts the oldest.
 */
class AdNativeCell(private val placement: String, nativeAd: NativeAdHolder) : ResultItem {
    val id: Any = Any()
    var holder: NativeAdHolder = nativeAd
        private set
    var loadTime: Long = System.currentTimeMillis()
        private set
    var isBound: Boolean = false
        private set

    fun placement(): String = placement

    fun getNativeAd(): NativeAdHolder = holder

    /** Puts a newly delivered ad in this cell. */
    fun setNativeAd(nativeAd: NativeAdHolder) {
        holder = nativeAd
        loadTime = System.currentTimeMillis()
    }

    fun markBound() {
        isBound = true
    }
}
