/*
 * Wraps an upstream flow so each collector only receives values that pass ValidQueryCollector's
 * current-query check; non-String values fail its cast.
 */
package pdb.app.search.result

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ValidQueryFlow constructor(
    private val flow: Flow<Any?>,
    private val model: SearchingResultViewModel,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // Drops values equal to the current query.
        flow.collect(
            collector = ValidQueryCollector(
                downstream = collector,
                model = model,
            ),
        )
    }
}
