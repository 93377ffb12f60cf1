/*
 * Renders one received-channel row inside a lazy list item. It reads each display field from the
 * item cast to ChatChannel, combines some of them with flags from HomeChatsTabState, and passes
 * them all to channelItemCell. Row clicks go through BlurRequestClickHandler, which logs clicks on
 * blurred channels before calling onItemClick. Action and long-press events are forwarded through
 * remembered wrapper handlers. The item must be a ChatChannel, because each cast throws otherwise.
 */
package pdb.app.inbox.friends

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Rect
import pdb.app.chat.channels.ChatListItem.ChatChannel
import pdb.app.chat.channels.ChatListItem
import pdb.app.chat.channels.ChannelPresence
import unnamed.ChannelState
import unnamed.HomeChatsTabState
import unnamed.channelItemCell

/**
 * 单个聊天频道项目（收到的）
 * 封装构建频道单元格参数、处理点击（blur 请求埋点）、转发操作与长按逻辑。
 */
internal class ReceivedChannelItem(
    private val channelItem: ChatListItem,
    private val channelsResult: HomeChatsTabState,
    private val onActionClick: (ChatListItem, ChannelState) -> Unit,
    private val onLongPress: (ChatListItem, Rect) -> Unit,
    private val onItemClick: (ChatListItem) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val avatarUrl = (channelItem as ChatChannel).avatarUrl
        val displayName = (channelItem as ChatChannel).displayName ?: ""
        val isMuted = (channelItem as ChatChannel).isMuted
        val isBlur = (channelItem as ChatChannel).isBlur
        // The action button shows only when the channel is blurred and the tab state's blurMessage
        // flag is set; for example, isBlur true with blurMessage false hides it.
        val isActionButtonVisible = isBlur && channelsResult.blurMessage
        val lastMessageText = (channelItem as ChatChannel).lastMessagePreview
        val unreadCount = (channelItem as ChatChannel).unreadBadgeCount
        val badges = (channelItem as ChatChannel).badges
        // Blurred rows get an Open button and all others get Accept.
        val actionButtonType = if (isBlur) ChannelState.Open else ChannelState.Accept
        val genderIconResId = (channelItem as ChatChannel).genderIconUrl
        // The gender icon is dropped (null) unless the tab state's showGender is true.
        val genderIconRes = if (channelsResult.showGender) genderIconResId else null
        val region = (channelItem as ChatChannel).region
        val mbti = (channelItem as ChatChannel).mbti
        val mutual = (channelItem as ChatChannel).mutual
        val lastActiveMin = ChannelPresence.getLastActiveMinutes(channelItem)

        // A new handler is built on every composition because it captures the current item and
        // click callback.
        val onClick = BlurRequestClickHandler(channelItem, onItemClick)
        // The wrappers are remembered per callback, so a new one is created only when that
        // callback instance changes.
        val onActionClickHandler = remember(onActionClick) { ActionClickHandler(onActionClick) }
        val onLongPressHandler = remember(onLongPress) { LongPressHandler(onLongPress) }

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
            genderIconRes = genderIconRes,
            region = region,
            lastMessageText = lastMessageText,
            trailingButtonType = actionButtonType,
            replyPreviewText = null,
            hasReplyButton = false,
            actionPlaceholderWidth = null,
            actionPlaceholderBoxHeight = null,
            isActionButtonVisible = isActionButtonVisible,
            badges = badges,
            onClick = onClick,
            onActionClick = onActionClickHandler,
            onLongPress = onLongPressHandler
        )
    }
}
