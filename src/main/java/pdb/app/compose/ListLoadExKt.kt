/*
 * Turns the scroll state of a lazy grid or list into paging callbacks. While a scroll is in
 * progress, each composable keeps a DisposableEffect in composition. When scrolling stops, that
 * branch leaves composition and onDispose acts as the stop handler. scrollFlag is 0 before any
 * scroll, 1 while scrolling and -1 after, so onScroll fires once per scroll.
 */
package pdb.app.compose

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import kotlin.math.ceil

@Composable
fun GridLoad(
    gridState: LazyGridState,
    loadThreshold: Int = 4,
    onRequestLoadMore: () -> Unit,
    onStopScroll: (() -> Unit)? = null,
    onScroll: (() -> Unit)? = null,
    onReachEnd: (() -> Unit)? = null,
    reachLine: Int = Int.MIN_VALUE,
    lineStartOffset: Int = 0,
    onReachLine: (() -> Unit)? = null,
) {
    var scrollFlag by remember { mutableIntStateOf(0) }
    // Reading this delegate subscribes the composable to layout changes, so it recomposes as the
    // visible items shift.
    val layoutInfoState by remember { derivedStateOf { gridState.layoutInfo } }

    if (gridState.isScrollInProgress) {
        // Because it is keyed on Unit, the effect is created once per scroll and disposed when
        // isScrollInProgress turns false and this branch is dropped.
        DisposableEffect(Unit) {
            onDispose {
                // 滑动结束
                scrollFlag = -1
                onStopScroll?.invoke()
                // 触发加载
                val viewInfo = gridState.layoutInfo.visibleItemsInfo.takeIf { it.isNotEmpty() }
                if (viewInfo != null) {
                    val totalCount = gridState.layoutInfo.totalItemsCount
                    val lastInfo = viewInfo.first()
                    // Counts the items past the visible window. With 50 items in total, first
                    // visible index 40 and 8 visible, this gives 50 - 40 - 8 = 2, which is under
                    // the default 4, so more content is requested.
                    if (totalCount - lastInfo.index - viewInfo.size < loadThreshold) {
                        onRequestLoadMore()
                    }
                }
            }
        }

        // onScroll fires only on the first recomposition of a scroll, before the flag is set to 1.
        if (scrollFlag != 1 && onScroll != null) {
            onScroll()
        }
        scrollFlag = 1

        // 触发加载
        val viewInfo = layoutInfoState.visibleItemsInfo.takeIf { it.isNotEmpty() }
        if (viewInfo != null) {
            val totalCount = layoutInfoState.totalItemsCount
            val lastInfo = viewInfo.first()

            if (totalCount - lastInfo.index - viewInfo.size < loadThreshold) {
                onRequestLoadMore()
            }

            if (onReachLine != null) {
                val endIndex = viewInfo.last().index
                val reachIndex = remember { mutableIntStateOf(-1) }
                // Maps the last visible index to a line number. For example, endIndex 10 with
                // lineStartOffset 1 gives ceil(10 / 3f) = 4. With the default reachLine of
                // Int.MIN_VALUE this never matches.
                reachIndex.intValue = ceil((endIndex + 1 - lineStartOffset) / 3f).toInt()
                if (reachIndex.intValue == reachLine) {
                    // Keyed on the line, this effect fires once each time the branch re-enters
                    // composition with a matching line.
                    LaunchedEffect(reachIndex.intValue) {
                        onReachLine()
                    }
                }
            }
        }
    } else {
        // 触底
        if (layoutInfoState.visibleItemsInfo.isNotEmpty()) {
            val last = layoutInfoState.visibleItemsInfo.last()
            val endIndex = layoutInfoState.totalItemsCount - last.index
            // An endIndex of 1 means the final item is visible: with 20 items in total and last
            // visible index 19, it gives 1.
            if (endIndex <= 1) {
                onRequestLoadMore()

                // onReachEnd runs only if the grid also cannot scroll any further.
                if (!gridState.canScrollForward && onReachEnd != null) {
                    onReachEnd()
                }
            }
        }
    }
}

@Composable
fun ListLoad(
    listState: LazyListState,
    loadThreshold: Int = 4,
    offset: Int = 0,
    onRequestLoadMore: () -> Unit,
    onStopScroll: (() -> Unit)? = null,
    onScroll: (() -> Unit)? = null,
) {
    var scrollFlag by remember { mutableIntStateOf(0) }
    val layoutInfoState by remember { derivedStateOf { listState.layoutInfo } }

    if (listState.isScrollInProgress) {
        DisposableEffect(Unit) {
            onDispose {
                // 滑动结束
                scrollFlag = -1
                onStopScroll?.invoke()
                // 触发加载
                val viewInfo = listState.layoutInfo.visibleItemsInfo.takeIf { it.isNotEmpty() }
                if (viewInfo != null) {
                    val totalCount = listState.layoutInfo.totalItemsCount
                    // offset chooses which visible item is the reference, for example to skip a
                    // leading header. If fewer than offset + 1 items are visible, it falls back to
                    // the first one.
                    val lastInfo = viewInfo.getOrNull(offset) ?: viewInfo.first()
                    if (totalCount - lastInfo.index - viewInfo.size < loadThreshold) {
                        onRequestLoadMore()
                    }
                }
            }
        }
        if (scrollFlag != 1 && onScroll != null) {
            onScroll()
        }
        scrollFlag = 1

        val viewInfo = layoutInfoState.visibleItemsInfo.takeIf { it.isNotEmpty() }
        if (viewInfo != null) {
            val totalCount = layoutInfoState.totalItemsCount
            val lastInfo = viewInfo.getOrNull(offset) ?: viewInfo.first()
            if (totalCount - lastInfo.index - viewInfo.size < loadThreshold) {
                onRequestLoadMore()
            }
        }
    } else {
        // 触底
        if (layoutInfoState.visibleItemsInfo.isNotEmpty()) {
            val last = layoutInfoState.visibleItemsInfo.last()
            val endIndex = layoutInfoState.totalItemsCount - last.index
            // Unlike GridLoad, an idle list at its end only requests loading and calls no end
            // callback.
            if (endIndex <= 1) {
                onRequestLoadMore()
            }
        }
    }
}
