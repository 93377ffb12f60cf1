/*
 * Maps a load result to the fragment's loading indicator: LOADING shows it and any other state
 * hides it.
 */
package pdb.app.profilebase.listdetail

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import unnamed.LoadState
import unnamed.ResultState

class LoadStateCoroutine(
    private val lifecycle: Lifecycle,
    private val scope: CoroutineScope,
    private val fragment: ProfileListDetailFragment
) {
    suspend operator fun invoke(it: Any) {
        // Nothing is done once the lifecycle is destroyed, nor when the scope is no longer active.
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            return
        }
        // This cast is unchecked and throws ClassCastException if the value is not a ResultState.
        val resultState = it as ResultState<*>
        if (scope.coroutineContext.isActive) {
            if (resultState.state == LoadState.LOADING) {
                fragment.showLoading()
            } else {
                fragment.hideLoading()
            }
        }
    }
}
