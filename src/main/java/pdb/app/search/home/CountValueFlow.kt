/*
 * Wraps a flow of result states so that each collector receives only the result value of every
 * upstream emission, through a new CountValueMapper.
 */
package pdb.app.search.home

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import unnamed.ResultState

class CountValueFlow(
    private val upstream: Flow<ResultState<Any>>,
) : Flow<Any?> {

    override suspend fun collect(collector: FlowCollector<Any?>) =
        upstream.collect(CountValueMapper(collector))

}
