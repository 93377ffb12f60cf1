package unnamed

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Class to hold the slot render blocks.
 */
class SlotHolder(
    val key: Any,
    val content: @Composable ColumnScope.() -> Unit,
    val header: @Composable LazyItemScope.() -> Unit,
    val footer: (@Composable LazyItemScope.() -> Unit)? = null,
) : SlotContainer
