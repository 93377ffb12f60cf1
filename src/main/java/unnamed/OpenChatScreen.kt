package unnamed

import io.getstream.chat.android.client.ChatClient
import io.getstream.chat.android.models.Channel
import pdb.app.base.router.Router

/** Opens the chat screen of [channel]: a group chat by its group id, a 1:1 chat with its other member. */
fun openChatScreen(channel: Channel) {
    val me = ChatClient.instance().getCurrentUser()?.id
    val other = channel.members.firstOrNull { it.user.id != me }?.user
    Router.toChat(
        channelType = channel.type,
        channelId = channel.id,
        uid = other?.id,
        name = (other?.name ?: channel.name).takeIf { it.isNotEmpty() },
        groupID = channel.getGroupChatId(),
    )
}
