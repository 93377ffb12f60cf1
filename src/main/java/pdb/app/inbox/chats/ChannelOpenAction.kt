/*
 * Opens a channel item's chat screen; other items or null channels do nothing.
 */
package pdb.app.inbox.chats

import pdb.app.chat.channels.ChatListItem
import unnamed.openChatScreen

val ChannelOpenAction: (ChatListItem) -> Unit = {
    (it as? ChatListItem.ChatChannel)?.channel?.let {
        openChatScreen(it)
    }
}
