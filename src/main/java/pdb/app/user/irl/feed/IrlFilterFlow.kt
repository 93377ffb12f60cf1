/*
 * Wraps an upstream feed flow so collectors only receive feeds whose irls list is non-null and
 * non-empty, through IrlFilterCollector.
 */
package pdb.app.user.irl.feed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.irl.IRLFeed

class IrlFilterFlow(private val upstream: Flow<IRLFeed?>) : Flow<IRLFeed?> {
    override suspend fun collect(collector: FlowCollector<IRLFeed?>) {
        upstream.collect(IrlFilterCollector(collector))
    }
}
