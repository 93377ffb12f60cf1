/*
 * Jumps the list to its first item without animation, suspending until done.
 */
package pdb.app.search.discover

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun ScrollToTopEffect(listState: LazyListState) {
  listState.scrollToItem(0)
}
