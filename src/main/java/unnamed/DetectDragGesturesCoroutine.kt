/*
 * Pointer-input handler that sets the shared flag to true when a drag starts; nothing here resets
 * it, so its owner must clear it.
 */
package unnamed

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.jvm.internal.Ref.BooleanRef

internal class DetectDragGesturesCoroutine(private val isDragged: BooleanRef) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(scope: PointerInputScope) {
        scope.detectDragGestures(onDragStart = { isDragged.element = true }, onDrag = { _, _ -> })
    }
}
