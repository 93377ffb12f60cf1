/*
 * Maps one chat-tab channel onto the shared channel cell: most item fields pass straight through,
 * and the reply and action parts of the cell are switched off.
 */
package unnamed

import androidx.compose.runtime.Composable
import pdb.app.chat.channels.ChannelPresence
import pdb.app.chat.channels.ChatListItem

/** A channel of the chats tab, as one list row. */
@Composable
fun ChatChannelRow(item: ChatListItem.ChatChannel, onClick: () -> Unit, onLongPress: () -> Unit = {}) {
    // The unread badge adds both counts (3 unread plus 2 extra shows 5). A null name becomes empty
    // text. The action button stays hidden, so its click does nothing, and a long press drops the
    // cell's two arguments before calling onLongPress.
    channelItemCell(
        channelItem = item,
        avatarUrl = item.avatarUrl,
        isBlur = item.isBlur,
        unreadCount = item.unreadBadgeCount + item.extraUnread,
        isMuted = item.isMuted,
        lastActiveMin = ChannelPresence.getLastActiveMinutes(item),
        displayName = item.displayName ?: "",
        mutual = item.mutual,
        mbti = item.mbti,
        extraTypeEmoji = null,
        genderIconRes = item.genderIconUrl,
        region = item.region,
        lastMessageText = item.lastMessagePreview,
        trailingButtonType = ChannelState.Open,
        replyPreviewText = null,
        hasReplyButton = false,
        actionPlaceholderWidth = null,
        actionPlaceholderBoxHeight = null,
        isActionButtonVisible = false,
        badges = item.badges,
        onClick = { onClick() },
        onActionClick = { _, _ -> },
        onLongPress = { _, _ -> onLongPress() },
    )
}
