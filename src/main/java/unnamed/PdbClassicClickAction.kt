/*
 * Logs a classic-mode click event, then always returns false.
 */
package unnamed

object PdbClassicClickAction : () -> Boolean {
    override fun invoke(): Boolean {
        Analytics.trackEvent("mePdbClassicClick")
        return false
    }
}
