/*
 * Wraps the sent list's action callback as a function-typed class; each invoke passes the item and
 * the ChannelState through unchanged.
 */
package pdb.app.inbox.friends

import pdb.app.chat.channels.ChatListItem
import unnamed.ChannelState

/**
 * Action 按钮点击处理器，转发到 onActionClick
 */
internal class SentActionClickHandler(
    private val onActionClick: (ChatListItem, ChannelState) -> Unit
) : (ChatListItem, ChannelState) -> Unit {
    override fun invoke(channelItem: ChatListItem, type: ChannelState) {
        onActionClick(channelItem, type)
    }
}
