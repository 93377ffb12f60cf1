/*
 * Handles a click on a chat list item. Blurred channels are handed to pendingRevealChannel to
 * await a reveal. Unblurred channels clear any pending reveal and open their chat. Items that are
 * not channels are ignored.
 */
package pdb.app.inbox.friends

import pdb.app.chat.channels.ChatListItem
import unnamed.openChatScreen

internal class PendingRevealClickHandler(
    private val pendingRevealChannel: (ChatListItem?) -> Unit,
) : (ChatListItem) -> Unit {

    override fun invoke(channelItem: ChatListItem) {
        when (channelItem) {
            is ChatListItem.ChatChannel -> {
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
