/*
 * Takes each emitted UserInfo, publishes it to the context's state first, then applies it through
 * UserContext.applyUserInfoStatic.
 */
package pdb.app.common

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.user.UserInfo

internal class UserInfoCollector(private val context: UserContext) : FlowCollector<UserInfo> {
    override suspend fun emit(value: UserInfo) {
        context.userInfoState.value = value
        UserContext.applyUserInfoStatic(context, value)
    }
}
