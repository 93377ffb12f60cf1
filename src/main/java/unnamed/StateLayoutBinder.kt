package unnamed

import pdb.app.base.ui.PagingState
import pdb.app.base.wigets.StateLayout

/**
 * Shows a paged list's load state in a [StateLayout] standing in for the list's footer: loading and
 * error while the list is empty, nothing once items are shown. [onState] sees every page state.
 */
object StateLayoutBinder {
    fun createFooter(layout: StateLayout, onState: ((PagingState) -> Unit)? = null): (Int, PagingState) -> Unit =
        layout.toLoadStateCallback(onState = onState)
}
