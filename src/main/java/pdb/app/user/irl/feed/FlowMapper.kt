/*
 * Maps each UserInfo from the upstream flow to its cover url; every collect call collects the
 * upstream afresh.
 */
package pdb.app.user.irl.feed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.user.UserInfo

class FlowMapper(private val upstream: Flow<UserInfo>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect {
            collector.emit(it.coverUrl())
        }
    }
}
