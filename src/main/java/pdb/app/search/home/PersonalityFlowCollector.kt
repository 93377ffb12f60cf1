package pdb.app.search.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A Flow that, for each upstream value, posts a [PersonalityTabStateUpdate],
 * waits for the tab loads started for it, then passes the typology data downstream.
 */
class PersonalityFlowCollector(
    private val upstream: Flow<Any?>,
    private val model: HomeTrendingSearchViewModel,
    private val scope: CoroutineScope,
    private val isFirstLoad: Boolean,
) : Flow<Any?> {
    /**
     * Each collect call wraps the upstream in a fresh filter collector, so every collector runs
     * its own state updates and tab loads.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(PersonalityFilterCollector(collector, model, scope, isFirstLoad))
    }
}
