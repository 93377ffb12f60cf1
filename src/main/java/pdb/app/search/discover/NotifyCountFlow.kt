/*
 * Maps a flow of inbox Summary values to notification counts through NotifyCountMapper.
 */
package pdb.app.search.discover

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.inbox.Summary

class NotifyCountFlow(private val source: Flow<Summary>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Every collect collects source again.
        source.collect(NotifyCountMapper(collector))
    }
}
