package unnamed

/**
 * Keeps the ad cells a list has shown, and frees the surplus when asked.
 */
abstract class NativeAdRecycler {
    abstract fun add(adNativeCell: AdNativeCell)

    abstract fun trim()

    /** Called when an ad holder leaves the list. */
    fun release() = trim()
}
