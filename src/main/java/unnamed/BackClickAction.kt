/*
 * Wraps a back-click callback as a function value that forwards each call.
 */
package unnamed

class BackClickAction(
    private val onBackClick: () -> Unit
) : () -> Unit {
    override fun invoke() = onBackClick()
}
