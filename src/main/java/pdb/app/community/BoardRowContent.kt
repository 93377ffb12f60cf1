/*
 * Fills a lazy row from one snapshot of the boards state per invoke, so the item count,
 * content-type lookup and BoardListItemContent all index the same list.
 */
package pdb.app.community

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import unnamed.FeedEvent
import unnamed.HomeCommunityComposables

/**
 * Returns null for any board, so all board items share one content type.
 */
private val boardContentType: (FeedEvent) -> Any? = { null }

// Header item, one item per board, then a trailing item.
class BoardRowContent(
  private val boardsState: State<List<FeedEvent>>,
  private val tab: HomeCommunityTab,
) : Function1<LazyListScope, Unit> {
  override fun invoke(lazyRow: LazyListScope) {
    lazyRow.item(content = HomeCommunityComposables.headerContent())
    val boards = boardsState.value
    lazyRow.items(
      count = boards.size,
      contentType = { index -> boardContentType(boards[index]) },
      itemContent = pdb.app.community.BoardListItemContent(items = boards),
    )
    lazyRow.item(content = pdb.app.community.LoadingItemContent())
  }
}
