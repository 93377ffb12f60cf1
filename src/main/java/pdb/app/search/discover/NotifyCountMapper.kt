/*
 * Passes each Summary's allNotify() value on to the wrapped Int collector, one emit per summary.
 */
package pdb.app.search.discover

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.inbox.Summary

class NotifyCountMapper(private val collector: FlowCollector<Int>) : FlowCollector<Summary> {
    override suspend fun emit(value: Summary) {
        collector.emit(value.allNotify())
    }
}
