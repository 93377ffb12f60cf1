/*
 * Bans the author of the given chat message from the group by passing the message user's ID to
 * banMember and returning its result.
 */
package pdb.app.chat

import io.getstream.chat.android.models.Message
import pdb.app.im.api.IMAPI
import pdb.app.network.bean.NoDataResult

class BlockUserRequest(
    private val model: ChatViewModel,
    private val groupId: String,
    private val message: Message
) {
    suspend operator fun invoke(): NoDataResult {
        return model.groupChatApi.banMember(
            groupId,
            IMAPI.TargetUserID(message.user.id)
        )
    }
}
