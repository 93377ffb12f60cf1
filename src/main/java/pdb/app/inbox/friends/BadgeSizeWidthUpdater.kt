/*
 * Passes just the width of a measured size, ignoring height, to setBadgeSize along with the held
 * state.
 */
package pdb.app.inbox.friends

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.unit.IntSize

private class BadgeSizeWidthUpdater(
    private val badgeSizeState: MutableIntState,
) : (IntSize) -> Unit {
    override fun invoke(size: IntSize) {
        setBadgeSize(badgeSizeState, size.width)
    }
}
