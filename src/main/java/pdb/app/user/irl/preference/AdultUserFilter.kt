/*
 * Forwards each user info downstream only when isAdult() is exactly true, so both false and null
 * results are dropped.
 */
package pdb.app.user.irl.preference

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.user.UserInfo

class AdultUserFilter(
    private val downstream: FlowCollector<UserInfo>
) : FlowCollector<UserInfo> {

    override suspend fun emit(value: UserInfo) {
        if (value.isAdult() == true) {
            downstream.emit(value)
        }
    }
}
