/*
 * Opens the chat screen for a clicked row; the safe cast and let skip a non-ChatChannel item or a
 * null channel without doing anything.
 */
package pdb.app.inbox.friends

import pdb.app.chat.channels.ChatListItem.ChatChannel
import pdb.app.chat.channels.ChatListItem
import unnamed.openChatScreen

/**
 * 点击时打开聊天屏幕的处理器
 */
internal object ChannelOpenHandler : (ChatListItem) -> Unit {
    override fun invoke(channelItem: ChatListItem) {
        (channelItem as? ChatChannel)?.channel?.let { openChatScreen(it) }
    }
}
