/*
 * Passes query strings downstream unless one matches the model's remembered non-empty last query.
 * That memory is cleared on every value, so only one repeat is dropped.
 */
package pdb.app.search.result

import kotlinx.coroutines.flow.FlowCollector

class DistinctQueryCollector constructor(
    private val downstream: FlowCollector<Any?>,
    private val model: SearchingResultViewModel,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        value as String
        // 相同查询参数默认为重复执行
        val lastQuery = model
            .lastQuery()
            ?.takeIf { it.isNotEmpty() }
            ?.takeIf { model.lastQuery() == value }
        // 执行过即清空
        model.clearLastQuery(null)
        if (lastQuery == null) downstream.emit(value = value)
    }
}
