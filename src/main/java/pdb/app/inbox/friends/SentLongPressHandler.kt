/*
 * Wraps the sent list's long-press callback as a function-typed class; each invoke passes the item
 * and its Rect bounds unchanged.
 */
package pdb.app.inbox.friends

import pdb.app.chat.channels.ChatListItem

/**
 * 长按处理器，转发到 onLongPress
 */
internal class SentLongPressHandler(
    private val onLongPress: (ChatListItem, androidx.compose.ui.geometry.Rect) -> Unit
) : (ChatListItem, androidx.compose.ui.geometry.Rect) -> Unit {
    override fun invoke(channelItem: ChatListItem, bounds: androidx.compose.ui.geometry.Rect) {
        onLongPress(channelItem, bounds)
    }
}
