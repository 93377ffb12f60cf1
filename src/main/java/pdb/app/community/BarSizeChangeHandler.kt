/*
 * Size-change callback that keeps only the height, writing it into the shared bar content size
 * state.
 */
package pdb.app.community

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.unit.IntSize

class BarSizeChangeHandler(
    private val barContentSize: MutableIntState
) : Function1<IntSize, Unit> {
    override fun invoke(size: IntSize) {
        barContentSize.intValue = size.height
    }
}
