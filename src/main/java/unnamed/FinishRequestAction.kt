/*
 * Wraps onRequestFinish as a function object that forwards each call.
 */
package unnamed

private class FinishRequestAction (
    private val onRequestFinish: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onRequestFinish.invoke()
    }
}
