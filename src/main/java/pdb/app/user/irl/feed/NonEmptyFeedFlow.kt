/*
 * On each collect, collects the upstream feed flow through NonEmptyFeedCollector, so only feeds
 * with entries reach the collector.
 */
package pdb.app.user.irl.feed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.irl.IRLFeed

class NonEmptyFeedFlow(
    private val upstream: Flow<IRLFeed?>,
) : Flow<IRLFeed?> {
    override suspend fun collect(collector: FlowCollector<IRLFeed?>) {
        upstream.collect(NonEmptyFeedCollector(collector))
    }
}
