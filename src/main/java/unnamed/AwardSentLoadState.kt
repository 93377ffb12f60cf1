/*
 * Shows the paging load state of the sent-awards list as a lazy list item, using PagingWidgets.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.paging.compose.LazyPagingItems
import pdb.app.repo.award.SentAward

@Composable
fun LazyItemScope.AwardSentLoadState(sentAwards: LazyPagingItems<SentAward>) {
    PagingWidgets.pagingState(sentAwards)
}
