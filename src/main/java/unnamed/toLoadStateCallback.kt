package unnamed

import pdb.app.base.ui.PagingState
import pdb.app.base.wigets.StateLayout

/**
 * A paging result collector for BaseAdapter.configureLoadMore that shows the list's load state on
 * this layout while the list is empty (loading, empty, error) and hides it once rows are shown.
 * [showEmpty] false keeps the empty view off. [onState] then sees every page result.
 */
fun StateLayout.toLoadStateCallback(
    showEmpty: Boolean = true,
    onState: ((PagingState) -> Unit)? = null
): (Int, PagingState) -> Unit = { itemCount, state ->
    val shown = when {
        // A list that its own flow fills (autoFillResult = false) may get the page's state before its rows: a page with rows counts as shown.
        itemCount > 0 || !state.items.isNullOrEmpty() -> LoadState.NONE
        state.loadState == LoadState.NO_MORE || state.loadState == LoadState.EMPTY ->
            if (showEmpty) LoadState.EMPTY else LoadState.NONE
        state.loadState == LoadState.SUCCESS || state.loadState == LoadState.REQUEST_NEXT -> LoadState.NONE
        else -> state.loadState
    }
    setState(shown)
    onState?.invoke(state)
}
