package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.chat.channels.ChannelPresence
import pdb.app.chat.channels.ChatListItem
import pdb.app.common.UserContext

/**
 * Overlay that redraws one channel row at `offset` (converted by DensityHelper.offsetDp) with a
 * popup of actions. Each choice is reported through onRequestAction, and the caller decides
 * whether to dismiss.
 */
@Composable
fun ChannelListModScreen(
    channelItem: ChatListItem.ChatChannel,
    offset: Int,
    onRequestAction: (ModAction) -> Unit,
    onRequestDismiss: () -> Unit,
) {
    // A tap anywhere on the full-screen scrim that no child consumes dismisses the overlay.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable {
                onRequestDismiss()
            }
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Box(
            modifier =
                Modifier
                    .offset(y = DensityHelper.offsetDp(offset))
                    .background(
                        colorResource(R.color.content_bg),
                        RoundedCornerShape(16.dp),
                    ),
            contentAlignment = Alignment.TopStart,
        ) {
            // Only request channels get a state; others pass null. The creator sees Super, and a
            // recipient sees Open while the row is blurred and Accept otherwise.
            val channelItemState: ChannelState? =
                if (channelItem.channel.isRequestChannel()) {
                    if (UserContext.isCurrentUser(channelItem.channel.createdBy.id)) {
                        ChannelState.Super
                    } else {
                        if (channelItem.isBlur) {
                            ChannelState.Open
                        } else {
                            ChannelState.Accept
                        }
                    }
                } else {
                    null
                }

            channelItem.let {
                // The same cell as the list row, placed at the same offset. Tapping it only
                // dismisses, and the disclaimer and say-hi callbacks do nothing here.
                channelItemCell(
                    channelItem = it,
                    avatarUrl = it.avatarUrl,
                    isBlur = it.isBlur,
                    unreadCount = it.unreadBadgeCount,
                    isMuted = it.isMuted,
                    lastActiveMin = ChannelPresence.getLastActiveMinutes(channelItem),
                    displayName = it.displayName ?: "",
                    mutual = null,
                    mbti = it.mbti,
                    extraTypeEmoji = null,
                    genderIconRes = null,
                    region = null,
                    lastMessageText = it.lastMessagePreview,
                    trailingButtonType = channelItemState ?: ChannelState.Open,
                    replyPreviewText = null,
                    hasReplyButton = false,
                    actionPlaceholderWidth = null,
                    actionPlaceholderBoxHeight = null,
                    isActionButtonVisible = channelItemState != null,
                    badges = it.badges,
                    onClick = {
                        onRequestDismiss()
                    },
                    onActionClick = { _, _ -> },
                    onLongPress = { _, _ -> },
                )
            }
        }

        // Declared after the cell, so it draws over it inside the Box. It takes 70% of the width
        // at the end edge and sits 100dp below the cell's offset.
        Column(
            Modifier
                .fillMaxWidth(0.7f)
                .align(Alignment.TopEnd)
                .offset(y = DensityHelper.offsetDp(offset) + 100.dp)
                .background(
                    colorResource(R.color.content_bg),
                    RoundedCornerShape(16.dp),
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The toggle offers the opposite of the current mute state. Unmute uses the error
            // colour.
            if (channelItem.isMuted) {
                PopupItem(
                    stringResource(pdb.app.wording.R.string.chat_channel_unmute),
                    colorResource(R.color.sematic_error),
                    pdb.app.chat.R.drawable.ic_muet_24,
                ) {
                    onRequestAction.invoke(ModAction.UnMute)
                }
            } else {
                PopupItem(
                    stringResource(pdb.app.wording.R.string.chat_channel_mute),
                    icon = pdb.app.chat.R.drawable.ic_unmute,
                ) {
                    onRequestAction.invoke(ModAction.Mute)
                }
            }

            // Divider
            Spacer(
                Modifier
                    .fillMaxWidth()
                    .height(10.dp)
                    .background(colorResource(R.color.gray_06)),
            )

            // Delete is always offered, whatever the mute or request state.
            PopupItem(
                stringResource(pdb.app.wording.R.string.common_delete),
                colorResource(R.color.sematic_error),
                R.drawable.ic_delete_bin,
            ) {
                onRequestAction.invoke(ModAction.Delete)
            }
        }
    }
}

/**
 * One popup row. The text takes all width left over by the icon, and the icon is tinted with the
 * text colour.
 */
@Composable
fun PopupItem(text: String, color: Color = colorResource(R.color.gray_01), icon: Int? = null, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            style =
                TextStyle(
                    color = color,
                    fontSize = 17.sp,
                    fontWeight = FontWeight(400),
                    lineHeight = 22.sp,
                ),
        )
        // With no icon the row shows text only.
        icon?.let {
            Image(
                painter = painterResource(icon),
                contentDescription = "icon",
                modifier = Modifier.padding(start = 8.dp, end = 4.dp).size(24.dp)
                    .align(Alignment.CenterVertically),
                contentScale = ContentScale.Fit,
                colorFilter = ColorFilter.tint(color),
            )
        }
    }
}
