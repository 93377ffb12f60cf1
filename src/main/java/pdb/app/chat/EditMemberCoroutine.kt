/*
 * Asks the group API to remove the message's author from the group and returns the server result.
 */
package pdb.app.chat

import io.getstream.chat.android.models.Message
import pdb.app.im.api.EditMemberBody
import pdb.app.network.bean.NoDataResult

suspend fun EditMemberCoroutine(
    model: ChatViewModel,
    groupId: String,
    message: Message
): NoDataResult = model.groupApi.editMembers(
    groupId, EditMemberBody(
        remove = listOf(message.user.id)
    )
)
