/*
 * Draws a full-width load-state row whose retry action requests loading more, always passing true.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

internal class LoadStateItem(
    private val commentLoadState: LoadState,
    private val onRequestLoadMore: (boolean: Boolean) -> Unit,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun LazyItemScope.invoke() {
        // The box fills the row's width, so aligning the load state to TopCenter centers it
        // horizontally.
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            // Retrying reuses the load-more callback instead of having a separate retry path.
            loadState(
                Modifier.align(Alignment.TopCenter),
                commentLoadState,
                onRetry = { onRequestLoadMore(true) }
            )
        }
    }
}
