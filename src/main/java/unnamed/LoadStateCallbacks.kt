package unnamed

import pdb.app.base.ui.PagingState
import pdb.app.base.wigets.StateLayout

/** Shows a list's page states on a StateLayout, for lists whose adapter shows no state rows of its own. */
object LoadStateCallbacks {
    /** While the list holds no item, [stateLayout] shows the page's loading, empty or error state; once it holds some, nothing. */
    fun create(stateLayout: StateLayout): (Int, PagingState) -> Unit = { itemCount, state ->
        stateLayout.setState(if (itemCount > 0) LoadState2.NONE else state.loadState.toEmptyListState())
    }
}
