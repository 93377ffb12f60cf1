/*
 * Wraps an upstream flow so that each collector receives values through a DistinctQueryCollector,
 * which drops a query that repeats the model's last query once.
 */
package pdb.app.search.result

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DistinctQueryFlow constructor(
    private val flow: Flow<Any?>,
    private val model: SearchingResultViewModel,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        flow.collect(
            collector = DistinctQueryCollector(
                downstream = collector,
                model = model,
            ),
        )
    }
}
