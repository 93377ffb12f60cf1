/*
 * Maps each upstream user to true only when the region allows location use and the age is at least
 * 18.
 */
package pdb.app.user.irl.feed

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.user.UserInfo

class AdultRegionFilter(private val downstream: FlowCollector<Boolean>) :
    FlowCollector<UserInfo> {
    override suspend fun emit(value: UserInfo) {
        // A missing age counts as 0, so unknown ages yield false.
        val isAdult18 = (value.age() ?: 0) >= 18
        val useLocation = value.region?.useLocation == true
        downstream.emit(useLocation && isAdult18)
    }

}
