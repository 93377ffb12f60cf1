/*
 * Wraps an action callback as a function-typed class; each invoke passes the item and the
 * ChannelState unchanged to the wrapped callback.
 */
package pdb.app.inbox.friends

import pdb.app.chat.channels.ChatListItem
import unnamed.ChannelState

/**
 * Action 按钮点击处理器，转发到 onActionClick
 */
internal class ActionClickHandler(
    private val onActionClick: (ChatListItem, ChannelState) -> Unit
) : (ChatListItem, ChannelState) -> Unit {
    override fun invoke(channelItem: ChatListItem, type: ChannelState) {
        onActionClick(channelItem, type)
    }
}
