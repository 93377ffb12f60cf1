/*
 * Passes a user downstream only when isValid returns true; invalid users are dropped and nothing
 * is emitted in their place.
 */
package pdb.app.user.irl.feed

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.user.UserInfo

class ValidUserFilter(private val downstream: FlowCollector<UserInfo?>) :
    FlowCollector<UserInfo> {
    override suspend fun emit(value: UserInfo) {
        if (value.isValid()) {
            downstream.emit(value)
        }
    }

}
