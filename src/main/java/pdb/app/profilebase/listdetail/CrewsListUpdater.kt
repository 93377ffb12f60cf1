/*
 * Suspend callback that applies a loaded result state to the crews page, first updating the state
 * layout and then refreshing the adapter by diff against the result list.
 */
package pdb.app.profilebase.listdetail

import androidx.lifecycle.Lifecycle
import pdb.app.profilebase.listdetail.ProfileListDetailFragment.CrewsPager
import unnamed.ResultState
import unnamed.ResultItem

class CrewsListUpdater(
    private val lifecycle: Lifecycle,
    private val pager: CrewsPager
) : suspend (Any?) -> Unit {
    override suspend fun invoke(value: Any?) {
        // Values that arrive after the lifecycle reaches DESTROYED are dropped.
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            return
        }
        val resultState = value as ResultState<*>
        pager.stateLayout!!.setState(resultState.state)
        @Suppress("UNCHECKED_CAST")
        (resultState.result as List<ResultItem>?)?.let { result -> pager.profileAdapter.refreshWithDiff(result) }
    }
}
