package pdb.app.user

import kotlinx.coroutines.flow.FlowCollector

import unnamed.ResultState

/**
 * Upstream keeps running while the fragment is not ready; only delivery is filtered.
 */
class VisibilityFilteredCollector(
    private val downstream: FlowCollector<ResultState<*>>,
    private val fragment: UserProfileFragment
) : FlowCollector<ResultState<*>> {

    // Values arriving while the fragment is not ready are dropped
    override suspend fun emit(value: ResultState<*>) {
        if (fragment.isFragmentReady) {
            downstream.emit(value)
        }
    }
}
