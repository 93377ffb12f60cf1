package pdb.app.search.result

import kotlinx.coroutines.flow.FlowCollector

class ValidQueryCollector constructor(
    private val downstream: FlowCollector<Any?>,
    private val model: SearchingResultViewModel,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        value as String
        val currentQuery = model.currentQuery() == value
        val job = model.searchJob()
        // 没有任务或任务仍在进行时才放行新的查询
        val active = job == null || job.isActive
        // With current query "a" and the job running, "a" is dropped and "b" passes. Once the job
        // completes, nothing passes.
        if (!currentQuery && active) downstream.emit(value = value)
    }
}
