/*
 * Cleanup that runs when a list scroll effect ends: it sets scrollFlag to -1, notifies the caller
 * and signals when the list is near its top.
 */
package pdb.app.compose

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableIntState

class ListLoadFrontDisposable(
    private val onStopScroll: (() -> Unit)?,
    private val listState: LazyListState,
    private val offset: Int,
    private val onReachFront: () -> Unit,
    private val scrollFlag: MutableIntState
) : DisposableEffectResult {
    override fun dispose() {
        // 滑动结束
        scrollFlag.intValue = -1
        onStopScroll?.invoke()
        // With an offset of 2, this fires when the first visible index is 0, 1 or 2.
        if (listState.firstVisibleItemIndex <= offset) {
            onReachFront()
        }
    }
}
