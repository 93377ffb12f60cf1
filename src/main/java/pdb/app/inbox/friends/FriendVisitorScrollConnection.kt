/*
 * Nested-scroll connection that returns Offset.Zero, consuming nothing, while isScrollLocked
 * reports true, and otherwise claims the whole available delta before the child scrolls.
 */
package pdb.app.inbox.friends

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource

internal class FriendVisitorScrollConnection : NestedScrollConnection {

    /**
     * Must be assigned before the first scroll reaches onPreScroll, or lateinit access throws.
     */
    lateinit var isScrollLocked: () -> Boolean

    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        return if (isScrollLocked()) {
            Offset.Zero
        } else {
            available
        }
    }
}
