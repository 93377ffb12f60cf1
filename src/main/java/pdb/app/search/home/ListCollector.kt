/*
 * Collects result states and passes each non-null result, cast to a list, to the fragment's
 * profile group update.
 */
package pdb.app.search.home

import kotlinx.coroutines.flow.FlowCollector
import unnamed.ResultState

class ListCollector(
    private val fragment: HomeTrendingSearchFragment,
) : FlowCollector<ResultState<*>> {

    override suspend fun emit(resultState: ResultState<*>) =
        handleList(resultState)

    suspend fun handleList(resultState: ResultState<*>) {
        // A null result returns before the fragment is touched, so the current profile groups stay
        // on screen.
        val profileGroups = resultState.result as List<*>? ?: return
        fragment.updateProfileGroups(profileGroups)
    }

}
