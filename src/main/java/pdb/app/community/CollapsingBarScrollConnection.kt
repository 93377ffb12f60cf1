/*
 * Keeps a collapsing bar offset clamped between 0 and the banner height by absorbing nested
 * pre-scroll deltas before the child scrolls, writing the offset into shared Compose int states.
 */
package pdb.app.community

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource

class CollapsingBarScrollConnection(
    private val scrollOffset: MutableIntState,
    private val bannerHeight: MutableIntState
) : NestedScrollConnection {
    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        var predicted: Float = scrollOffset.intValue + available.y
        if (available.y < 0f) {
            if (predicted < 0f) {
                scrollOffset.intValue = 0
                // Consumes only the part that reaches 0: with offset 10 and delta -30, predicted
                // is -20, so the offset becomes 0 and -10 is consumed.
                return available.copy(y = available.y - predicted)
            } else {
                scrollOffset.intValue = predicted.toInt()
                return available
            }
        } else {
            if (predicted > bannerHeight.intValue) {
                scrollOffset.intValue = bannerHeight.intValue
                // With height 100, offset 90 and delta 30, only 10 is consumed.
                return available.copy(y = available.y - (predicted - bannerHeight.intValue))
            } else {
                scrollOffset.intValue = predicted.toInt()
                return available
            }
        }
    }
}
