/*
 * Forwards a feed downstream only when it is non-null and its irls list is non-empty; all others
 * are dropped.
 */
package pdb.app.user.irl.feed

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.irl.IRLFeed

class NonEmptyIrlFilter(private val downstream: FlowCollector<IRLFeed?>) :
    FlowCollector<IRLFeed?> {
    override suspend fun emit(value: IRLFeed?) {
        if (!value?.irls.isNullOrEmpty()) {
            downstream.emit(value)
        }
    }
}
