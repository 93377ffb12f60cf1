package pdb.app.user.irl.feed

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.irl.IRLFeed

class IrlFilterCollector(private val downstream: FlowCollector<IRLFeed?>) : FlowCollector<IRLFeed?> {
    // Only feeds that contain IRL entries are passed on.
    override suspend fun emit(value: IRLFeed?) {
        val collection = value?.irls
        // Null feeds, null lists and empty lists are dropped and never emitted downstream.
        if (!(collection == null || collection.isEmpty())) {
            downstream.emit(value)
        }
    }
}
