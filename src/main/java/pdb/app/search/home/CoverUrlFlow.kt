/*
 * Turns a flow of user info into a flow of cover URLs by collecting upstream through a new
 * CoverUrlMapper for each collector.
 */
package pdb.app.search.home

import pdb.app.repo.user.UserInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CoverUrlFlow(private val upstream: Flow<UserInfo>) : Flow<String?> {

    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(CoverUrlMapper(collector))
    }

}
