/*
 * Maps each nullable UserInfo to its onBoarding field, and emits null when the info itself is
 * null.
 */
package pdb.app

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.user.UserInfo

class UserInfoMapperCollector(
    private val downstream: FlowCollector<Any?>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val info = value as UserInfo?
        downstream.emit(info?.onBoarding)
    }
}
