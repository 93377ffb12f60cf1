/*
 * Adds each vertical drag delta to the shared offsetY float state, so the state keeps a running
 * total across drag events.
 */
package pdb.app.user.profile

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputChange

internal class DragOffsetAccumulator(private val offsetY: MutableFloatState) :
    Function2<PointerInputChange, Float, Unit> {

    override fun invoke(pointerInputChange: PointerInputChange, dragAmount: Float) {
        // In Compose, a positive dragAmount means downward movement, so dragging down raises
        // offsetY and dragging up lowers it.
        offsetY.floatValue += dragAmount
    }
}
