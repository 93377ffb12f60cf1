/*
 * Maps a flow of recommended-category payloads to display lists by routing every upstream value
 * through a RecommendCategoryCollector.
 */
package pdb.app.search.result

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.category.RecommendCategoryData

class RecommendCategoryFlow(
    private val flow: Flow<RecommendCategoryData>,
) : Flow<List<Any>> {
    override suspend fun collect(collector: FlowCollector<List<Any>>) {
        flow.collect(
            collector = RecommendCategoryCollector(downstream = collector),
        )
    }
}
