/*
 * Runs vertical drag detection for the panel with one shared offset state: DragDeltaHandler moves
 * it during the drag, and DragEndAction dismisses the panel or snaps it back on release.
 */
package pdb.app.chat.instant

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputScope

private suspend fun PointerInputScope.verticalDragCoroutine(
    view: InstantRequestView,
    offsetY: MutableFloatState
) {
    detectVerticalDragGestures(
        onDragEnd = DragEndAction(view, offsetY),
        onVerticalDrag = DragDeltaHandler(offsetY),
    )
}
