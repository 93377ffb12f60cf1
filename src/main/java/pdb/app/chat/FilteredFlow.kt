/*
 * Each collect reruns the upstream through a new FilteredCollector, which reads the chat type
 * again for every emitted value.
 */
package pdb.app.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Collects the upstream flow through a FilteredCollector
class FilteredFlow(
    private val upstream: Flow<Any>,
    private val fragment: ChatFragment
) : Flow<Any> {
    
    override suspend fun collect(collector: FlowCollector<Any>) {
        upstream.collect(FilteredCollector(collector, fragment))
    }
}
