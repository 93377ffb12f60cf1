package unnamed

import androidx.compose.runtime.Composable

/**
 * One message of the chat list: the message container with its avatar, name, content, reactions
 * and translation. A long press, a double tap (react), the avatar, a tap and the translation
 * request each go to their callback.
 */
@Composable
fun MessageBubble(
    state: MessageComponents.MessageData,
    loadState: () -> LoadState,
    isExpanded: Boolean,
    maxLines: Int,
    onLongClick: () -> Unit,
    onReaction: () -> Unit,
    onAvatarClick: () -> Unit,
    onClick: () -> Unit,
    onInfoClick: () -> Unit,
) {
    MessageContainer(
        msg = state,
        translateState = loadState,
        showTranslateCoins = false,
        translateNeedCoin = 0,
        onLongPress = { onLongClick() },
        onDoubleTap = onReaction,
        onAvatarClick = onAvatarClick,
        onTab = onClick,
        onRequestTranslate = onInfoClick,
    )
}
