/*
 * Converts each reported pixel size to dp and raises the shared minCellHeight state to the tallest
 * height seen. It never lowers that state.
 */
package pdb.app.search.discover

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize

class HomeDiscoverMinHeightMeasure(
    private val density: Density,
    private val minCellHeight: MutableState<Dp>
) : Function1<IntSize, Unit> {
    override fun invoke(size: IntSize) {
        val height = density.run {
            size.height.toDp()
        }
        // Keep the tallest measured height as the shared minimum cell height
        val minHeight = minCellHeight.value
        // For example, reports of 80dp, 120dp, then 100dp leave the state at 120dp, because the
        // smaller later height is ignored.
        if (height > minHeight) {
            minCellHeight.value = height
        }
    }
}
