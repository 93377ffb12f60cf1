/*
 * Adapts a user info collector into a region collector, forwarding every received user's region
 * downstream, null or not.
 */
package pdb.app.user.irl.preference

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.user.UserInfo
import pdb.app.repo.user.UserRegion

class RegionMapper(
    private val downstream: FlowCollector<UserRegion?>
) : FlowCollector<UserInfo> {

    override suspend fun emit(value: UserInfo) {
        downstream.emit(value.region)
    }
}
