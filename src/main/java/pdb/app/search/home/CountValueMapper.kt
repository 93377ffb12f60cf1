/*
 * Forwards the result of each result state downstream; a null result is emitted as null, not
 * skipped.
 */
package pdb.app.search.home

import kotlinx.coroutines.flow.FlowCollector
import unnamed.ResultState

class CountValueMapper(
    private val collector: FlowCollector<Any?>,
) : FlowCollector<ResultState<Any>> {

    override suspend fun emit(value: ResultState<Any>) =
        collector.emit(value.result)

}
