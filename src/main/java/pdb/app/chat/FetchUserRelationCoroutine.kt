/*
 * Refreshes, then fetches, the relation between the signed-in user and another user, and reports
 * any error from the fetch.
 */
package pdb.app.chat

import pdb.app.network.Result
import pdb.app.repo.user.UserId
import pdb.app.repo.user.UserRelation
import unnamed.ServiceFactory
import unnamed.UserApi
import unnamed.notifyError

internal suspend fun ChatViewModel.fetchUserRelation(userId: String): Result<UserRelation> {
    val userApi = ServiceFactory.getRetrofit().create(UserApi::class.java)
    // runCatching swallows a failed refresh, so the fetch below always runs.
    runCatching { userApi.refreshUserRelation(userContext.getUserId(), userId) }
    val result = userApi.fetchUserRelation(userContext.getUserId(), UserId(userId))
    // Error code E40374 passes false to notifyError, and any other code passes true.
    result.error.notifyError(result.error.code != "E40374")
    return result
}
