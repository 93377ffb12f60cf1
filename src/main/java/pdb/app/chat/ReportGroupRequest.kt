/*
 * Reports a group by ID through a GroupChatApi created from the shared Retrofit instance, sending
 * an empty ReportGroupBody, and returns the server result.
 */
package pdb.app.chat

import pdb.app.im.api.GroupChatApi
import pdb.app.im.api.ReportGroupBody
import pdb.app.network.bean.NoDataResult
import unnamed.ServiceFactory

class ReportGroupRequest(private val groupId: String) {
    suspend operator fun invoke(): NoDataResult {
        return ServiceFactory.retrofit().create(GroupChatApi::class.java).reportGroup(
            id = groupId,
            body = ReportGroupBody(),
        )
    }
}
