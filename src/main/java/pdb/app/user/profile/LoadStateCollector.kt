/*
 * Routes each board load state to the fragment. Loading shows the loading view, and any other
 * state reloads the fragment. Only success also passes the result on to the board action handler.
 */
package pdb.app.user.profile

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import unnamed.BoardItem
import unnamed.LoadState
import unnamed.ResultState

class LoadStateCollector(
    private val scope: CoroutineScope,
    private val fragment: ProfileDetailFragment
) : suspend (ResultState<BoardItem>) -> Unit {

    override suspend fun invoke(resultState: ResultState<BoardItem>) {
        // States that arrive after the scope has been cancelled are dropped.
        if (!scope.isActive) {
            return
        }
        if (resultState.state == LoadState.LOADING) {
            fragment.showLoading()
            return
        }
        fragment.reloadFragment()
        if (resultState.state == LoadState.SUCCESS) {
            fragment.handleBoardAction(resultState.result)
        }
    }
}
