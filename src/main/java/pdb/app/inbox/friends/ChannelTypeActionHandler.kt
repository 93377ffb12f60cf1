/*
 * Routes a channel-state event for a chat list item. Open marks the item as pending reveal, Accept
 * opens its chat screen, and every other state does nothing.
 */
package pdb.app.inbox.friends

import pdb.app.chat.channels.ChatListItem
import unnamed.ChannelState
import unnamed.openChatScreen

private class ChannelTypeActionHandler(
    private val pendingRevealChannel: (ChatListItem?) -> Unit,
) : (ChatListItem, ChannelState) -> Unit {
    override fun invoke(channelItem: ChatListItem, type: ChannelState) {
        when (type) {
            ChannelState.Open -> {
                // An item that is not a channel is passed on as null.
                pendingRevealChannel(channelItem as? ChatListItem.ChatChannel)
            }
            ChannelState.Accept -> {
                // Items that are not channels return early, so no screen opens.
                val channel = (channelItem as? ChatListItem.ChatChannel)?.channel ?: return
                openChatScreen(channel)
            }
            else -> {
                // No op.
            }
        }
    }
}
