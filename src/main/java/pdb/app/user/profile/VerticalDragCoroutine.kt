/*
 * Starts vertical drag detection on the pointer input scope. Each drag delta accumulates into
 * offsetY, and when a drag ends the fragment's toast is dismissed.
 */
package pdb.app.user.profile

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputScope

internal class VerticalDragCoroutine(
    private val fragment: ProfileDetailFragment,
    private val offsetY: MutableFloatState
):
    suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(pointerInputScope: PointerInputScope) {
        // This call suspends for as long as the pointer input scope is active, so the coroutine
        // keeps listening until that scope is cancelled.
        pointerInputScope.detectVerticalDragGestures(
            onDragEnd = DragStartAction(fragment),
            onVerticalDrag = DragOffsetAccumulator(offsetY)
        )
    }
}
