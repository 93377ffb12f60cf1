/*
 * Rejecting hides the panel through a state copy and tracks the rejection, with no further
 * callback.
 */
package pdb.app.chat.instant

import unnamed.trackEvent

internal class RejectAction(
    private val view: InstantRequestView,
) : () -> Unit {
    override fun invoke() {
        view.state = view.state.copy(
            shown = false,
        )
        trackEvent("wonderReject")
    }
}
