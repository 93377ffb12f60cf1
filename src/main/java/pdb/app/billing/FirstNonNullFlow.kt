/*
 * Wraps a source flow so collectors receive only pairs whose first element is non-null.
 */
package pdb.app.billing

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FirstNonNullFlow(private val source: Flow<Any?>) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        source.collect(FirstNonNullCollector(collector))
    }
}
