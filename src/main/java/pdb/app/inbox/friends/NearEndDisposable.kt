/*
 * When its effect is disposed, this result resets the badge index to -1 and then checks whether
 * the list is close to its end, calling onNearEnd if so.
 */
package pdb.app.inbox.friends

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableIntState

private class NearEndDisposable(
    private val listState: LazyListState,
    private val onNearEnd: () -> Unit,
    private val badgeState: MutableIntState,
) : DisposableEffectResult {

    override fun dispose() {
        setBadgeIndex(badgeState, -1)

        // Notify when fewer than this many items remain past the visible one
        val endIndexOffset = 5
        val totalItems = listState.layoutInfo.totalItemsCount
        val firstVisible = listState.layoutInfo.visibleItemsInfo.firstOrNull()?.index ?: 0

        // For example, 20 items with a first visible index of 16 leave 4 items, which is below 5,
        // so the callback fires; an empty list gives 0 and fires too.
        if (totalItems - firstVisible < endIndexOffset) {
            onNearEnd.invoke()
        }
    }
}
