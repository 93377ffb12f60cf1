/*
 * Compose row for one chat in the list, built from values the caller has already resolved. The
 * only state is the row's bounds, refreshed on each layout so a long press can report where the
 * row sits on screen. A tap anywhere on the row goes to onClick, while only the trailing button
 * goes to onActionClick, together with the ChannelState it shows. When no button shows, an
 * optional spacer keeps the width a button would take.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import pdb.app.chat.channels.ChatListItem

/**
 * One row of a chat list: avatar (blurred for a request not revealed yet), name, MBTI, mutual and
 * region, the last message, how long ago the user was active (0 online, -1 unknown), the unread
 * count and an optional trailing action button. Taps go to [onClick], the button to
 * [onActionClick], a long press to [onLongPress] with the row's bounds.
 */
@Composable
fun channelItemCell(
    channelItem: ChatListItem,
    avatarUrl: String?,
    isBlur: Boolean,
    unreadCount: Int,
    isMuted: Boolean,
    lastActiveMin: Int,
    displayName: String,
    mutual: String?,
    mbti: String?,
    extraTypeEmoji: String?,
    genderIconRes: String?,
    region: String?,
    lastMessageText: String?,
    trailingButtonType: ChannelState,
    replyPreviewText: String?,
    hasReplyButton: Boolean,
    actionPlaceholderWidth: Dp?,
    actionPlaceholderBoxHeight: Dp?,
    isActionButtonVisible: Boolean,
    badges: List<String>,
    onClick: (ChatListItem) -> Unit,
    onActionClick: (ChatListItem, ChannelState) -> Unit,
    onLongPress: (ChatListItem, Rect) -> Unit,
) {
    // Written by onGloballyPositioned and read only when a long press fires, so the callback gets
    // the latest position.
    val bounds = remember { mutableStateOf(Rect.Zero) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .onGloballyPositioned { bounds.value = it.boundsInRoot() }
            .pointerInput(channelItem) {
                // Keyed on channelItem, so the detector restarts when the row shows another chat
                // and never reports the old item.
                detectTapGestures(
                    onTap = { onClick(channelItem) },
                    onLongPress = { onLongPress(channelItem, bounds.value) },
                )
            }
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box {
            // Blur follows clip, so the avatar of an unrevealed request stays hidden; the faint
            // gray background shows while loading or when the URL is null.
            AsyncImage(
                model = avatarUrl,
                contentDescription = displayName,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .size(52.dp)
                    .clip(CircleShape)
                    .background(Color(0x22888888))
                    .let { if (isBlur) it.blur(12.dp) else it },
            )
            // Only 0 means online and gets the green dot; -1 and positive minutes show none.
            if (lastActiveMin == 0) {
                Box(
                    Modifier
                        .align(Alignment.BottomEnd)
                        .size(12.dp)
                        .clip(CircleShape)
                        .background(Color(0xFF2ECC71))
                )
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Center) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A null emoji is dropped, so no space leads the name. Weight without fill lets
                // the name ellipsize so the icons after it stay visible.
                Text(
                    text = listOfNotNull(extraTypeEmoji, displayName).joinToString(" "),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false),
                )
                if (genderIconRes != null) {
                    Spacer(Modifier.width(4.dp))
                    AsyncImage(model = genderIconRes, contentDescription = null, modifier = Modifier.size(14.dp))
                }
                badges.forEach { badge ->
                    Spacer(Modifier.width(4.dp))
                    AsyncImage(model = badge, contentDescription = null, modifier = Modifier.size(14.dp))
                }
                if (isMuted) {
                    Spacer(Modifier.width(4.dp))
                    Text(text = "🔕", fontSize = 12.sp)
                }
            }
            // Minutes show only when positive: 5 becomes 5m, while 0 and -1 are left out. Null
            // parts are dropped before joining.
            val info = listOfNotNull(mbti, mutual, region, lastActiveMin.takeIf { it > 0 }?.let { "${it}m" })
            if (info.isNotEmpty()) {
                Text(text = info.joinToString(" · "), fontSize = 12.sp, color = Color.Gray, maxLines = 1)
            }
            // A reply preview replaces the last message, and it is blurred like the avatar for an
            // unrevealed request.
            val preview = replyPreviewText ?: lastMessageText
            if (!preview.isNullOrEmpty()) {
                Text(
                    text = preview,
                    fontSize = 14.sp,
                    color = Color.Gray,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = if (isBlur) Modifier.blur(4.dp) else Modifier,
                )
            }
        }
        // Muted chats show the count in gray instead of red.
        if (unreadCount > 0) {
            Spacer(Modifier.width(8.dp))
            Box(
                Modifier
                    .clip(CircleShape)
                    .background(if (isMuted) Color.Gray else Color(0xFFE74C3C))
                    .padding(horizontal = 6.dp, vertical = 2.dp)
            ) {
                // Counts above 99 read 99+, so 150 shows as 99+.
                Text(text = if (unreadCount > 99) "99+" else unreadCount.toString(), color = Color.White, fontSize = 11.sp)
            }
        }
        // hasReplyButton alone also shows the button, which is labeled with trailingButtonType's
        // toString text.
        if (isActionButtonVisible || hasReplyButton) {
            Spacer(Modifier.width(8.dp))
            Box(
                Modifier
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color(0xFF2ECC71))
                    .pointerInput(channelItem, trailingButtonType) {
                        // Keyed on the item and the type, so a changed button type reaches the
                        // callback.
                        detectTapGestures(onTap = { onActionClick(channelItem, trailingButtonType) })
                    }
                    .padding(horizontal = 12.dp, vertical = 6.dp)
            ) {
                Text(text = trailingButtonType.toString(), color = Color.White, fontSize = 13.sp)
            }
        } else if (actionPlaceholderWidth != null) {
            // Keeps the row's width when no button shows; a null height gives 0dp.
            Spacer(Modifier.width(actionPlaceholderWidth).height(actionPlaceholderBoxHeight ?: 0.dp))
        }
    }
}
