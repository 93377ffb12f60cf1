/*
 * Span provider that gives the received-awards footer a fixed span of three grid cells.
 */
package unnamed

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

object AwardReceivedFooterSpanLambda : Function1<LazyGridItemSpanScope,GridItemSpan> {
    override fun invoke(s: LazyGridItemSpanScope): GridItemSpan = GridItemSpan(3)
}
