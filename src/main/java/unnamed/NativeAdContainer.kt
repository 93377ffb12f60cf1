package unnamed

/**
 * A view that shows a native ad and must release it when it goes away.
 */
interface NativeAdContainer {
    fun destroy()
}
