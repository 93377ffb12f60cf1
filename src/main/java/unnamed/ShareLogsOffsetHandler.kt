/*
 * Adapts a share-logs callback into an offset handler and drops the tap position.
 */
package unnamed

import androidx.compose.ui.geometry.Offset

class ShareLogsOffsetHandler(
    private val onRequestShareLogs: () -> Unit
) : (Offset) -> Unit {
    override fun invoke(
        offset: Offset
    ) = onRequestShareLogs()
}
