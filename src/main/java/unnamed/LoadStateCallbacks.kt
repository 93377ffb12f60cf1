package unnamed

import pdb.app.base.ui.PagingState
import pdb.app.base.wigets.StateLayout

/** Shows a list's page states on a StateLayout, for lists whose adapter shows no state rows of its own. */
object LoadStateCallbacks {
    /**
     * An empty result shows the empty state; loading and failure show while the list holds no item
     * yet; any other state shows the list.
     */
    fun create(stateLayout: StateLayout): (Int, PagingState) -> Unit = { itemCount, state ->
        stateLayout.setState(
            when (state.loadState) {
                LoadState.EMPTY -> LoadState.EMPTY
                LoadState.LOADING, LoadState.ERROR -> if (itemCount > 0) LoadState.NONE else state.loadState
                else -> LoadState.NONE
            }
        )
    }
}
