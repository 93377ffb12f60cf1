/*
 * Forwards only the width of a measured size, ignoring its height, to setBadgeWidth along with the
 * held state.
 */
package pdb.app.inbox.friends

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.unit.IntSize

private class BadgeSizeWidthSetter(
    private val badgeSizeState: MutableIntState,
) : (IntSize) -> Unit {
    override fun invoke(size: IntSize) {
        setBadgeWidth(badgeSizeState, size.width)
    }
}
