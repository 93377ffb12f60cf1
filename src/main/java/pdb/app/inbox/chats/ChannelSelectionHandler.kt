/*
 * Routes a channel selection. A non-null channel opens the reveal premium sheet for that channel,
 * and null clears the tab's pending channel.
 */
package pdb.app.inbox.chats

import androidx.compose.animation.AnimatedContentScope
import pdb.app.chat.channels.ChatListItem.ChatChannel

internal class ChannelSelectionHandler(
    private val scope: AnimatedContentScope,
    private val tab: HomeChatsV2Tab
) : (ChatChannel?) -> Unit {
    override fun invoke(channel: ChatChannel?) {
        if (channel != null) {
            HomeChatsV2Tab.showRevealPremiumSheetOf(tab, channel)
        } else {
            HomeChatsV2Tab.setPendingChannel(tab, null)
        }
    }
}
