/*
 * Shows the channel moderation sheet for a chat list item, anchored at the given on-screen
 * rectangle. The action picked in the sheet goes to the inbox view model together with the same
 * item, and a Delete action is also logged to analytics.
 */
package pdb.app.inbox.chats

import androidx.compose.ui.geometry.Rect
import pdb.app.chat.channels.ChatListItem
import pdb.app.chat.channels.ChatListItem.ChatChannel
import pdb.app.inbox.social.ChannelListModAction
import unnamed.Analytics2
import unnamed.ModAction

internal class ChannelModActionHandler(private val tab: HomeChatsV2Tab) : (ChatListItem, Rect) -> Unit {
    override fun invoke(channelItem: ChatListItem, rect: Rect) {
        // The cast throws ClassCastException if the item passed in is not a ChatChannel.
        ChannelListModAction.show(tab.parentFragmentManager, channelItem as ChatChannel, rect) { action ->
            HomeChatsV2Tab.inboxViewModelOf(tab).performAction(tab.requireContext(), action, channelItem)
            if (action == ModAction.Delete) {
                Analytics2.logEvent("requestSentDelete")
            }
        }
    }
}
