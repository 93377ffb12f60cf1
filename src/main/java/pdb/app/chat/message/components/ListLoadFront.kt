/*
 * Requests more items for a lazy chat list by comparing the items left after the first visible
 * index with a threshold, and can report whether the list sits at index 0 with zero offset. The
 * check differs by state: a fixed limit of 1 while idle, and loadThreshold while scrolling and
 * again when the scroll ends.
 */
package pdb.app.chat.message.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import unnamed.Logger

@Composable
fun ChatListLoad(
    listState: LazyListState,
    loadThreshold: Int = 4,
    onRequestLoadMore: () -> Unit,
    onScrollAtBottom: ((Boolean) -> Unit)? = null
) {
    val layoutInfo = remember { derivedStateOf { listState.layoutInfo } }
    // Idle case: remaining equals total minus the first visible index, so total 20 with first
    // index 19 gives 1 and requests more.
    if (!listState.isScrollInProgress) {
        if (layoutInfo.value.visibleItemsInfo.isNotEmpty() &&
            layoutInfo.value.totalItemsCount - layoutInfo.value.visibleItemsInfo.first().index <= 1
        ) {
            onRequestLoadMore()
        }
    } else {
        // Keyed on Unit, this effect lives only while the scrolling branch is composed, so
        // onDispose runs once when scrolling stops and rechecks loadThreshold.
        DisposableEffect(Unit) {
            onDispose {
                val firstIndex = listState.layoutInfo.visibleItemsInfo.firstOrNull()?.index ?: 0
                if (listState.layoutInfo.totalItemsCount - firstIndex <= loadThreshold) {
                    Logger.debug {
                        "XXXX 00 ${listState.layoutInfo.totalItemsCount}  -> $firstIndex"
                    }
                    onRequestLoadMore()
                }
            }
        }
        val remainingCount by remember {
            derivedStateOf {
                listState.layoutInfo.totalItemsCount - (listState.layoutInfo.visibleItemsInfo.firstOrNull()?.index
                    ?: 0)
            }
        }
        // For example, 30 items with first index 26 leaves 4, which meets the default threshold of
        // 4. This can fire on every recomposition while the condition holds.
        if (remainingCount <= loadThreshold) {
            onRequestLoadMore()
        }
    }
    if (onScrollAtBottom != null) {
        val firstVisibleItemIndex = remember { derivedStateOf { listState.firstVisibleItemIndex } }
        // True only when both the first visible index and its scroll offset are zero or less.
        onScrollAtBottom(
            firstVisibleItemIndex.value <= 0 &&
                remember { derivedStateOf { listState.firstVisibleItemScrollOffset } }.value <= 0
        )
    }
}
