/*
 * Decides on release whether an upward swipe dismisses the panel or returns it to rest.
 */
package pdb.app.chat.instant

import androidx.compose.runtime.MutableFloatState
import unnamed.dpToPx
import unnamed.trackEvent

internal class DragEndAction(
    private val view: InstantRequestView,
    private val offsetY: MutableFloatState,
) : () -> Unit {
    override fun invoke() {
        // Dragged far enough: dismiss, otherwise snap back
        if (offsetY.floatValue < (-88).dpToPx()) {
            view.state = view.state.copy(
                shown = false,
            )
            trackEvent("wonderSwipeDismiss")
        } else {
            // A shorter drag resets the shared offset to zero, the resting position.
            offsetY.floatValue = 0f
        }
    }
}
