/*
 * Wraps an upstream feed flow so every collected value passes through NonEmptyIrlFilter before
 * reaching the collector.
 */
package pdb.app.user.irl.feed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.irl.IRLFeed

class NonEmptyIrlFlow(private val upstream: Flow<IRLFeed?>) : Flow<IRLFeed?> {
    override suspend fun collect(collector: FlowCollector<IRLFeed?>) {
        upstream.collect(NonEmptyIrlFilter(collector))
    }
}
