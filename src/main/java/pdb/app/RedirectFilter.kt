/*
 * Wraps a flow so only values accepted by RedirectFilterCollector reach the downstream collector.
 */
package pdb.app

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RedirectFilter(
    private val flow: Flow<Any?>,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        flow.collect(RedirectFilterCollector(collector))
    }
}
