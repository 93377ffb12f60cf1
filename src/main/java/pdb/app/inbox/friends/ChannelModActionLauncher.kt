/*
 * Opens the moderation-action menu for a chat list item, anchored at a screen rectangle, then
 * applies whichever action the user picks through the inbox view model. The fragment manager is
 * fetched through the supplied function only at invocation time. Choosing Delete also records an
 * analytics event noting whether the channel was blurred.
 */
package pdb.app.inbox.friends

import android.content.Context
import androidx.compose.ui.geometry.Rect
import androidx.fragment.app.FragmentManager
import pdb.app.chat.channels.ChatListItem
import pdb.app.inbox.InboxChatsViewModel
import pdb.app.inbox.social.ChannelListModAction
import unnamed.Analytics2
import unnamed.ModAction

private class ChannelModActionLauncher(
    private val fragmentManager: () -> FragmentManager,
    private val inboxViewModel: InboxChatsViewModel,
    private val context: Context,
) : (ChatListItem, Rect) -> Unit {
    override fun invoke(channelItem: ChatListItem, rect: Rect) {
        // Callers must pass a ChatChannel, because the hard cast fails for any other item before
        // the menu appears.
        ChannelListModAction.show(
            fm = fragmentManager(),
            channelItem = channelItem as ChatListItem.ChatChannel,
            rect = rect,
        ) {
            // Runs once the menu reports a choice, receiving the chosen action as it, and acts on
            // the same channel.
            inboxViewModel.performAction(
                context = context,
                action = it,
                channel = channelItem as ChatListItem.ChatChannel,
            )

            // Track delete action.
            if (it == ModAction.Delete) {
                Analytics2.track("requestsReceivedDelete") {
                    putBoolean(
                        "is_blurred",
                        (channelItem as ChatListItem.ChatChannel).isBlur,
                    )
                }
            }
        }
    }
}
