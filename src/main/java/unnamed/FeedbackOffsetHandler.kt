/*
 * Adapts a no-argument feedback callback into an offset handler and ignores the tap position.
 */
package unnamed

import androidx.compose.ui.geometry.Offset

class FeedbackOffsetHandler(
    private val onRequestFeedback: () -> Unit
) : (Offset) -> Unit {
    override fun invoke(
        offset: Offset
    ) = onRequestFeedback()
}
