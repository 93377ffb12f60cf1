/*
 * Wraps an untyped flow so that each collection passes its values through FilteringCollector
 * before they reach the caller's collector.
 */
package pdb.app.profilebase.post

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 用 FilteringCollector 包装下游收集器的 Flow
 */
class FilteredFlow(private val flow: Flow<Any?>) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        flow.collect(FilteringCollector(collector))
    }
}
