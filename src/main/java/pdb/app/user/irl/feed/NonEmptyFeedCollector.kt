/*
 * Wraps a downstream collector and drops null feeds as well as feeds whose irls list is null or
 * empty. It is used by NonEmptyFeedFlow.
 */
package pdb.app.user.irl.feed

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.irl.IRLFeed

class NonEmptyFeedCollector(
    private val collector: FlowCollector<IRLFeed?>,
) : FlowCollector<IRLFeed?> {
    override suspend fun emit(value: IRLFeed?) {
        // Only pass on feeds that actually contain entries
        val collection: Collection<*>? = value?.irls
        if (collection != null && !collection.isEmpty()) {
            collector.emit(value)
        }
    }
}
