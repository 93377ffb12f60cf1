/*
 * Header item for the ranking list that shows the ranking pager's load state through
 * PagingWidgets.pagingState.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.paging.compose.LazyPagingItems

class AwardRankingPageHeader(val rankingUser: LazyPagingItems<RankingEntry>) {

    @Composable
    inline operator fun invoke(s:LazyItemScope):Unit = PagingWidgets.pagingState(rankingUser)
}
