/*
 * Wraps a flow so each value is mapped by RedirectConfigMapperCollector when collected.
 */
package pdb.app

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RedirectConfigMapper(
    private val flow: Flow<Any?>,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        flow.collect(RedirectConfigMapperCollector(collector))
    }
}
