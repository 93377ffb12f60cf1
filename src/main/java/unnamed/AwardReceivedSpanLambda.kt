/*
 * Span provider that gives each received-award grid item a fixed span of three cells, the same as
 * the footer.
 */
package unnamed

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

object AwardReceivedSpanLambda : Function1<LazyGridItemSpanScope,GridItemSpan> {
    override fun invoke(s: LazyGridItemSpanScope): GridItemSpan = GridItemSpan(3)
}
