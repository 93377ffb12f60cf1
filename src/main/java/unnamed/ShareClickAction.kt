/*
 * Wraps a share-click callback as a function value that forwards each call.
 */
package unnamed

class ShareClickAction(
    private val onShareClick: () -> Unit
) : () -> Unit {
    override fun invoke() = onShareClick()
}
