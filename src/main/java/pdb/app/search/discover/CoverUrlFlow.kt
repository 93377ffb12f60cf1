/*
 * Maps a UserInfo flow to cover URLs, one per emitted user.
 */
package pdb.app.search.discover

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.user.UserInfo

class CoverUrlFlow(private val source: Flow<UserInfo>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Every collect collects source again, and nothing is cached.
        source.collect(CoverUrlMapper(collector))
    }
}
