/*
 * Gives every item it is used for the same fixed span of grid columns, ignoring the scope.
 */
package pdb.app.search.result

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class GridSpanProvider2(
    val span: Int
) : Function1<LazyGridItemSpanScope, GridItemSpan> {

    /**
     * For example, span 2 always yields GridItemSpan(2).
     */
    override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan {
        return GridItemSpan(span)
    }

}
