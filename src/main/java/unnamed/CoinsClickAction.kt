/*
 * Logs a coins-click analytics event, then runs the supplied coins request callback.
 */
package unnamed

class CoinsClickAction(
    private val onRequestToCoins: () -> Unit
) : () -> Unit {
    override fun invoke() {
        Analytics.trackEvent("meCoinsClick")
        onRequestToCoins()
    }
}
