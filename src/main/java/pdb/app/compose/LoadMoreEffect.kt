/*
 * A LaunchedEffect, restarted when listState or buffer changes, watches the list's layout through
 * snapshotFlow.
 */
package pdb.app.compose

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter

/**
 * Calls onLoadMore each time the list is scrolled to within buffer items of its end.
 */
@Composable
fun LoadMoreEffect(listState: LazyListState, onLoadMore: () -> Unit, buffer: Int = 2) {
    // rememberUpdatedState lets the running effect call the newest onLoadMore without restarting.
    val loadMore = rememberUpdatedState(onLoadMore)
    LaunchedEffect(listState, buffer) {
        snapshotFlow {
            val info = listState.layoutInfo
            // With 20 items and buffer 2, a last visible index of 17 or more yields true. No
            // visible items yields false. Only a change from false to true triggers a load.
            val lastVisible = info.visibleItemsInfo.lastOrNull()?.index ?: return@snapshotFlow false
            info.totalItemsCount > 0 && lastVisible >= info.totalItemsCount - 1 - buffer
        }
            .distinctUntilChanged()
            .filter { it }
            .collect { loadMore.value() }
    }
}
