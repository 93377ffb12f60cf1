/*
 * Fetches the relation between the current user and another user through UserApi.
 */
package pdb.app.chat

import pdb.app.network.Result
import pdb.app.repo.user.UserId
import pdb.app.repo.user.UserRelation

import unnamed.handleError
import unnamed.UserApi
import pdb.app.network.ServiceFactory

internal class FetchUserRelation(private val viewModel: ChatViewModel, private val userId: String) {
    suspend operator fun invoke(): pdb.app.network.Result<UserRelation> {
        val userApi = ServiceFactory.provider().create(UserApi::class.java)

        runCatching {
            userApi.requestUserRelation(viewModel.userContext.getUserId(), userId)
        }

        val targetUserId = UserId(userId)
        val result = userApi.getUserRelation(viewModel.userContext.getUserId(), targetUserId)
        // handleError is passed false only when the error code is E40374, so that code is handled
        // apart from all others. The result is returned whatever the error.
        result.error.handleError(result.error.code != "E40374")
        return result
    }
}
