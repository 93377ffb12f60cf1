/*
 * Turns the shared drag offset into a vertical-only integer offset.
 */
package pdb.app.chat.instant

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset

internal class DragOffsetLambda(
    private val offsetY: MutableFloatState,
) : (Density) -> IntOffset {
    override fun invoke(density: Density): IntOffset =
        IntOffset(0, offsetY.floatValue.toInt())
}
