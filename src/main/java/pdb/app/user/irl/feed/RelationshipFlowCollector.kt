/*
 * Converts each user info into a relationship id and location flag pair for downstream.
 */
package pdb.app.user.irl.feed

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.user.UserInfo
import unnamed.ValuePair

class RelationshipFlowCollector(
    private val downstream: FlowCollector<ValuePair<Int?, Boolean>>
) : FlowCollector<UserInfo> {
    override suspend fun emit(value: UserInfo) {
        // The id is null when no status is set; the flag is false only for a non-adult user whose
        // region explicitly disables location, and a null region gives true.
        downstream.emit(
            ValuePair(
                value.relationshipStatus?.id,
                // 成年用户，或地区未关闭定位时为：true
                value.isAdult == true || value.region()?.useLocation != false
            )
        )
    }
}
