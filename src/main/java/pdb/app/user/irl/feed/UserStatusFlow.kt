/*
 * Adapts a flow of user info into a flow of status pairs by routing every collected value through
 * UserStatusMapper.
 */
package pdb.app.user.irl.feed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.user.UserInfo

class UserStatusFlow(
    private val flow: Flow<UserInfo>,
) : Flow<Pair<Int?, Boolean>> {

    override suspend fun collect(collector: FlowCollector<Pair<Int?, Boolean>>) {
        flow.collect(
            UserStatusMapper(collector)
        )
    }
}
