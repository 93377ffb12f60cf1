package pdb.app.profilebase.listdetail

import androidx.lifecycle.Lifecycle
import pdb.app.profilebase.listdetail.ProfileListDetailFragment.CrewsPager
import unnamed.ResultState

class CrewsListUpdater(
    private val lifecycle: Lifecycle,
    private val pager: CrewsPager
) : suspend (Any?) -> Unit {
    override suspend fun invoke(value: Any?) {
        // Late emissions after destruction are dropped before touching any view.
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            return
        }
        val resultState = value as ResultState<*>
        // A null result leaves the current list untouched.
        pager.stateLayout!!.setState(resultState.state)
        (resultState.result as List<*>?)?.let { result -> pager.profileAdapter.refreshWithDiff(result) }
    }
}
