package pdb.app.search.home

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each emitted user info to its MBTI string
class MbtiMapFlow(private val source: Flow<Any?>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Every collect re-collects the source; nothing is cached between collectors.
        source.collect(MbtiMapCollector(collector))
    }
}
