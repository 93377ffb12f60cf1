/*
 * Accepting a request hides the panel through a state copy, then runs the optional chat callback
 * and tracks the accept.
 */
package pdb.app.chat.instant

import unnamed.trackEvent

internal class AcceptAction(
    private val view: InstantRequestView,
) : () -> Unit {
    override fun invoke() {
        view.state = view.state.copy(
            shown = false,
        )
        view.onChatClick?.invoke()
        trackEvent("wonderAccept")
    }
}
