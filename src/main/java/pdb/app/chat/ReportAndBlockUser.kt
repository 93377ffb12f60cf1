/*
 * Reports a chat message to its group, then blocks its author for the current user and returns the
 * block result. The report is sent only when the view model has a group ID, and its outcome is not
 * checked. Before blocking, a relation lookup runs whose result is unused.
 */
package pdb.app.chat

import io.getstream.chat.android.models.Message
import pdb.app.im.api.ReportMsgBody
import pdb.app.network.Result
import pdb.app.repo.user.UserId
import pdb.app.repo.user.UserRelation
import unnamed.ServiceFactory
import unnamed.UserApi
import unnamed.handleError

class ReportAndBlockUser(
    private val model: ChatViewModel,
    private val message: Message
) {
    suspend operator fun invoke(): Result<UserRelation> {
        model.getGroupId()?.let { groupId ->
            model.groupChatApi.reportMessage(
                groupId,
                ReportMsgBody(message.user.id, message.id)
            )
        }
        val userApi = ServiceFactory.retrofit().create(UserApi::class.java)
        // Failures of this lookup are ignored
        kotlin.runCatching {
            userApi.getRelation(
                model.userContext.getUserId(),
                message.user.id
            )
        }
        val result = userApi.blockUser(
            model.userContext.getUserId(),
            UserId(message.user.id)
        )
        // Every block error goes through handleError, but code E40374 is handled without a toast.
        result.error.handleError(
            showToast = result.error.code != "E40374"
        )
        return result
    }
}
