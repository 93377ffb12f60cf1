/*
 * Flat-map step that replaces each (context, query) pair with the model's result flow for that
 * pair.
 */
package pdb.app.search.result

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import pdb.app.base.common.SearchContext

class SearchFlatMap constructor(
    private val model: SearchingResultViewModel,
) : suspend (FlowCollector<Any>, Pair<SearchContext, String>) -> Unit {
    // 按查询词与上下文切换到对应的结果流
    override suspend fun invoke(
        collector: FlowCollector<Any>,
        pair: Pair<SearchContext, String>,
    ) {
        // queryFlow takes the query first, so the pair's elements are passed in swapped order.
        collector.emitAll(model.queryFlow(pair.second, pair.first))
    }
}
