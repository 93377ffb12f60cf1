/*
 * Handles a click on a chat list item according to its channel state. Only the Super state is
 * acted on: the click is logged and the friends view model consumes the item's channel id. Every
 * other state is ignored.
 */
package pdb.app.inbox.chats

import pdb.app.chat.channels.ChatListItem
import unnamed.Analytics2
import unnamed.ChannelState

internal class SuperChannelClickHandler(private val tab: HomeChatsV2Tab) : (ChatListItem, ChannelState) -> Unit {
    override fun invoke(channelItem: ChatListItem, type: ChannelState) {
        if (type == ChannelState.Super) {
            Analytics2.logEvent("listSuperClick")
            HomeChatsV2Tab.friendsViewModelOf(tab).consumeCid(channelItem.getChannelId())
        }
    }
}
