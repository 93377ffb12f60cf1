package pdb.app.search.result

import kotlinx.coroutines.flow.FlowCollector

class ValidQueryCollector constructor(
    private val downstream: FlowCollector<Any?>,
    private val model: SearchingResultViewModel,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        value as String
        val currentQuery = model.currentQuery() == value
        // 只放行与当前不同的查询
        // With current query "a", "a" is dropped and "b" passes, whether or not the job is still
        // running.
        if (!currentQuery) downstream.emit(value = value)
    }
}
