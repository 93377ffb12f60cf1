/*
 * Grid span callback that gives every item a span of three cells, whatever the scope reports.
 */
package unnamed

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal object FullSpanItemProvider : (LazyGridItemSpanScope) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan {
        return GridItemSpan(3)
    }
}
