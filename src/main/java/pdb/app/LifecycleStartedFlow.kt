/*
 * Wraps an upstream flow so that collectors receive only the values LifecycleStartedFilter passes
 * on.
 */
package pdb.app

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LifecycleStartedFlow(private val upstream: Flow<Any?>) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(LifecycleStartedFilter(collector))
    }
}
