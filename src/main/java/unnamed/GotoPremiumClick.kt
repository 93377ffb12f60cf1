/*
 * Click handler that calls the optional premium callback, doing nothing when it is null.
 */
package unnamed

internal class GotoPremiumClick(private val onRequestGotoPremium: (() -> Unit)?) :
    () -> Unit {
    override fun invoke() {
        onRequestGotoPremium?.invoke()
    }
}
