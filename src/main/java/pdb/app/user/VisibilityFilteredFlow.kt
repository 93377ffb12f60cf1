/*
 * Flow wrapper that forwards upstream result states only while the fragment is ready; values
 * emitted while it is not ready are dropped, not buffered.
 */
package pdb.app.user

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import unnamed.ResultState

class VisibilityFilteredFlow(
    private val upstream: Flow<ResultState<*>>,
    private val fragment: UserProfileFragment
) : Flow<ResultState<*>> {

    override suspend fun collect(collector: FlowCollector<ResultState<*>>) {
        upstream.collect(VisibilityFilteredCollector(collector, fragment))
    }
}
