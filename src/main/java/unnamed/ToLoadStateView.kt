package unnamed

import pdb.app.base.ui.PagingState
import pdb.app.base.wigets.StateLayout

/**
 * Lets a [StateLayout] show the state of a paged list in place of the list: loading (only when
 * [showLoading]), error and empty while the list has no items, the content otherwise.
 */
fun StateLayout.toLoadStateView(showLoading: Boolean): (Int, PagingState) -> Unit = { count, page ->
    val state = page.loadState
    when {
        state == LoadState.LOADING -> if (showLoading && count == 0) setState(LoadState.LOADING)
        count > 0 -> setState(LoadState.SUCCESS)
        state == LoadState.ERROR -> setState(LoadState.ERROR)
        page.isFinished() -> setState(LoadState.EMPTY)
        else -> setState(state)
    }
}
