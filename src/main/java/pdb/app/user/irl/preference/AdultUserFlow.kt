package pdb.app.user.irl.preference

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.user.UserInfo

/**
 * Passes on only the user infos of adult users.
 */
class AdultUserFlow(
    private val upstream: Flow<UserInfo>
) : Flow<UserInfo> {

    override suspend fun collect(collector: FlowCollector<UserInfo>) {
        // Infos whose isAdult is false or null are dropped, never delayed.
        upstream.collect(AdultUserFilter(collector))
    }
}
