/*
 * Logs a "blurRequestClick" analytics event when the channel is blurred, then forwards the item to
 * the click callback either way.
 */
package pdb.app.inbox.friends

import pdb.app.chat.channels.ChatListItem
import pdb.app.chat.channels.ChatListItem.ChatChannel
import unnamed.Analytics

/**
 * 点击处理：对于模糊的频道，先记录埋点，然后调用 onItemClick
 */
internal class BlurRequestClickHandler(
    private val channelItem: ChatListItem,
    private val onItemClick: (ChatListItem) -> Unit
) : (ChatListItem) -> Unit {
    override fun invoke(item: ChatListItem) {
        // Reads the constructor's item, not the invoke argument; a non-ChatChannel item makes this
        // cast throw.
        if ((channelItem as ChatChannel).isBlur) {
            Analytics.logEvent("blurRequestClick")
        }
        onItemClick(channelItem)
    }
}
