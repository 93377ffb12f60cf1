/*
 * Header cell for the received-awards grid. It is a top-aligned column with a 1dp spacer placed
 * above the pager's load-state widget.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems

class AwardReceivedHeaderLambda(val receivedPager: LazyPagingItems<ReceivedAward>) {

    @Composable
    inline operator fun invoke(s: LazyGridItemScope) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(1.dp))
            // This is the same load-state widget the ranking header uses, here driven by
            // receivedPager.
            PagingWidgets.pagingState(receivedPager)
        }
    }
}
