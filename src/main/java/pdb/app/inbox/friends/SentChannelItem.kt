/*
 * Renders one sent-channel row in a lazy list item by reading display fields from the item cast to
 * ChatChannel and passing them to channelItemCell. Unlike the received row it takes no tab state,
 * so the gender icon is always passed and region is null. Row clicks open the chat screen through
 * ChannelOpenHandler, while action and long-press events go through remembered wrappers. The item
 * must be a ChatChannel, or each cast throws.
 */
package pdb.app.inbox.friends

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import pdb.app.chat.channels.ChatListItem.ChatChannel
import pdb.app.chat.channels.ChatListItem
import pdb.app.chat.channels.ChannelPresence
import unnamed.ChannelState
import unnamed.channelItemCell

/**
 * 单个聊天频道项目（发送的）
 * 封装构建频道单元格参数、处理点击（打开聊天屏幕）、转发操作与长按逻辑。
 */
internal class SentChannelItem(
    private val channelItem: ChatListItem,
    private val onActionClick: (ChatListItem, ChannelState) -> Unit,
    private val onLongPress: (ChatListItem, androidx.compose.ui.geometry.Rect) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val avatarUrl = (channelItem as ChatChannel).avatarUrl
        val displayName = (channelItem as ChatChannel).displayName ?: ""
        val isMuted = (channelItem as ChatChannel).isMuted
        val isBlur = (channelItem as ChatChannel).isBlur
        val lastMessageText = (channelItem as ChatChannel).lastMessagePreview
        val unreadCount = (channelItem as ChatChannel).unreadBadgeCount
        // Sent rows always use the Super button type, whatever the blur state.
        val actionButtonType = ChannelState.Super
        val genderIconResId = (channelItem as ChatChannel).genderIconUrl
        val mbti = (channelItem as ChatChannel).mbti
        val mutual = (channelItem as ChatChannel).mutual
        val lastActiveMin = ChannelPresence.getLastActiveMinutes(channelItem)
        val badges = (channelItem as ChatChannel).badges

        // ChannelOpenHandler is a singleton object, so it needs no remember.
        val onClick = ChannelOpenHandler
        val onActionClickHandler = remember(onActionClick) { SentActionClickHandler(onActionClick) }
        val onLongPressHandler = remember(onLongPress) { SentLongPressHandler(onLongPress) }

        // The action button is passed as hidden (isActionButtonVisible false), and the row shows
        // no reply preview and no reply button.
        channelItemCell(
            channelItem = channelItem,
            avatarUrl = avatarUrl,
            isBlur = isBlur,
            unreadCount = unreadCount,
            isMuted = isMuted,
            lastActiveMin = lastActiveMin,
            displayName = displayName,
            mutual = mutual,
            mbti = mbti,
            extraTypeEmoji = null,
            genderIconRes = genderIconResId,
            region = null,
            lastMessageText = lastMessageText,
            trailingButtonType = actionButtonType,
            replyPreviewText = null,
            hasReplyButton = false,
            actionPlaceholderWidth = null,
            actionPlaceholderBoxHeight = null,
            isActionButtonVisible = false,
            badges = badges,
            onClick = onClick,
            onActionClick = onActionClickHandler,
            onLongPress = onLongPressHandler
        )
    }
}
