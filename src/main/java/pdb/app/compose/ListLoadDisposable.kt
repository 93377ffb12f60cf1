/*
 * Cleanup that runs when a scroll effect ends: it flags the stop, notifies the caller and may
 * request more content.
 */
package pdb.app.compose

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableIntState
import kotlin.math.abs

class ListLoadDisposable(
    private val onStopScroll: (() -> Unit)?,
    private val scrollState: ScrollState,
    private val loadDivisor: Int,
    private val onRequestLoadMore: () -> Unit,
    private val scrollFlag: MutableIntState
) : DisposableEffectResult {
    override fun dispose() {
        // 滑动结束
        scrollFlag.intValue = -1
        onStopScroll?.invoke()
        // 触发加载
        if (
            scrollState.canScrollForward &&
            (abs(scrollState.value - scrollState.maxValue) < (scrollState.viewportSize / loadDivisor))
        ) {
            // Loading is requested only while more scrolling remains and the gap to maxValue is
            // under viewportSize / loadDivisor. For example, a viewport of 1200 with a divisor of
            // 4 loads within 300 px of the end.
            onRequestLoadMore()
        }
    }
}
