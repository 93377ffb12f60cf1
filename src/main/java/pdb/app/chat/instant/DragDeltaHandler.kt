/*
 * Adds each vertical drag step to a shared offset, consuming the pointer change so the panel only
 * travels upward.
 */
package pdb.app.chat.instant

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputChange

internal class DragDeltaHandler(
    private val offsetY: MutableFloatState,
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Float) {
        change.consume()

        val newOffset = offsetY.floatValue + dragAmount
        // Clamped at zero, so dragging down never goes past the resting position: -30 plus 50
        // gives 0.
        offsetY.floatValue = newOffset.coerceAtMost(0f)
    }
}
