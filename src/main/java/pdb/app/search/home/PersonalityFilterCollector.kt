/*
 * For each upstream value, casts it to typology tab data, posts a tab-state update, waits for the
 * tab loads started for it, then forwards the value.
 */
package pdb.app.search.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.typology.PersonalityTabData

class PersonalityFilterCollector(
    private val downstream: FlowCollector<Any?>,
    private val model: HomeTrendingSearchViewModel,
    private val scope: CoroutineScope,
    private val isFirstLoad: Boolean,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        value as PersonalityTabData
        HomeTrendingSearchViewModel.applyStableUpdate(model, PersonalityTabStateUpdate(value))
        // Awaiting here stops downstream from seeing the value before its tab loads complete.
        HomeTrendingSearchViewModel.loadTabsFor(model, scope, isFirstLoad, value)
            .forEach { it.await() }
        downstream.emit(value)
    }
}
