/*
 * Maps each user info to its relationship status id, possibly null, and a flag that is true when
 * the user is adult or the region's useLocation isn't false, so a missing region also yields true.
 */
package pdb.app.user.irl.feed

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.user.UserInfo

class UserStatusMapper(
    private val collector: FlowCollector<Pair<Int?, Boolean>>,
) : FlowCollector<UserInfo> {

    override suspend fun emit(value: UserInfo) {
        collector.emit(
            Pair(
                value.relationshipStatus?.id,
                (value.isAdult == true) || (value.region()?.useLocation != false),
            )
        )
    }
}
