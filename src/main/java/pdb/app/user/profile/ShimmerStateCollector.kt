/*
 * Stops the loading shimmer and hides the placeholder when a state's result is false. A null or
 * any other result leaves both as they are.
 */
package pdb.app.user.profile

import kotlinx.coroutines.flow.FlowCollector
import unnamed.ResultState

class ShimmerStateCollector(
    private val fragment: ProfileDetailFragment
) : FlowCollector<ResultState> {

    override suspend fun emit(value: ResultState) =
        handleState(value)

    private fun handleState(state: ResultState) {
        val result = state.result ?: return

        if (result == false) {
            with(fragment) {
                bindingOf.loadingShimmer.stop()

                bindingOf.loadingPlaceholder.hide()
            }
        }
    }
}
