package unnamed

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Shared pieces of the community page's composables. */
object HomeCommunityComposables {
    /** The first item of the boards row: the row's leading inset before the first board. */
    fun headerContent(): @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.width(12.dp))
    }
}
