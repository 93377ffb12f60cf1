package pdb.app.inbox.friends

import pdb.app.chat.channels.ChatListItem as ChatChannelItem
import unnamed.openChatScreen

internal class PendingRevealClickHandler(
    private val pendingRevealChannel: (ChatChannelItem?) -> Unit,
) : (ChatChannelItem) -> Unit {

    override fun invoke(channelItem: ChatChannelItem) {
        // Items other than ChatChannel are ignored; opening a chat first clears any pending
        // reveal.
        when (channelItem) {
            is ChatChannelItem.ChatChannel -> {
                if (channelItem.isBlur) {
                    // Blurred requests stay pending for reveal
                    pendingRevealChannel(channelItem)
                } else {
                    // Open the chat for non-blurred requests
                    pendingRevealChannel(null)
                    openChatScreen(channelItem.channel)
                }
            }

            else -> Unit
        }
    }
}
