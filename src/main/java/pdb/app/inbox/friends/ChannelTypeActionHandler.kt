package pdb.app.inbox.friends

import pdb.app.chat.channels.ChatListItem as ChatChannelItem
import unnamed.ChannelState
import unnamed.openChatScreen

private class ChannelTypeActionHandler(
    private val pendingRevealChannel: (ChatChannelItem?) -> Unit,
) : (ChatChannelItem, ChannelState) -> Unit {
    override fun invoke(channelItem: ChatChannelItem, type: ChannelState) {
        when (type) {
            ChannelState.Open -> {
                // A non-ChatChannel item passes null here, clearing the pending reveal.
                pendingRevealChannel(channelItem as? ChatChannelItem.ChatChannel)
            }
            ChannelState.Accept -> {
                // Accept on a non-ChatChannel item returns without opening anything.
                val channel = (channelItem as? ChatChannelItem.ChatChannel)?.channel ?: return
                openChatScreen(channel)
            }
            else -> {
                // No op.
            }
        }
    }
}
