package pdb.app.user

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.user.Interest

/**
 * Wraps an upstream flow of interest lists so each list is reshaped by the batch collector before
 * reaching the downstream collector.
 */
class ProfileBatchFlow(private val upstream: Flow<List<Interest>>) : Flow<List<Interest>> {

    override suspend fun collect(collector: FlowCollector<List<Interest>>) {
        upstream.collect(ProfileBatchCollector(collector))
    }

}
