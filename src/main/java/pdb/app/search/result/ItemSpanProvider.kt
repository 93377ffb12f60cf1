/*
 * Lazy grid span function that returns the same fixed span on every call, whatever scope it is
 * given.
 */
package pdb.app.search.result

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class ItemSpanProvider(
    private val span: Int
) : (LazyGridItemSpanScope) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan {
        return GridItemSpan(span)
    }
}
