package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Top bar of the chats tab: the title, the user's avatar and feeling, the create-group, history
 * and visitors entries, and a dot while the chat connection is down. It is the inbox top bar with
 * the chats tab's entries.
 */
@Composable
fun InboxHeader(
    title: String,
    coverUrl: String?,
    coinCount: Int,
    isVip: Boolean,
    showMgp: Boolean,
    soundOn: Boolean,
    feelingStatus: Int?,
    showStaleDot: Boolean,
    showCreateGroupButton: Boolean,
    enableBubble: Boolean,
    fanCount: Int,
    bgColor: Color,
    onCreateGroupClick: () -> Unit,
    onCoinClick: () -> Unit,
    onMeetClick: () -> Unit,
    onFeelingClick: () -> Unit,
    onHistoryClick: () -> Unit,
    onSettingsClick: () -> Unit,
    onMenuClick: () -> Unit,
) {
    InboxTopBar(
        title = title,
        coverUrl = coverUrl,
        showAddGroup = showCreateGroupButton,
        showHistoryIcon = true,
        showInbox = false,
        socialStatus = feelingStatus.takeIf { enableBubble },
        showTitleProgress = showStaleDot,
        showVisitor = true,
        visitorUnread = fanCount,
        backgroundColor = bgColor,
        onNewGroupClick = onCreateGroupClick,
        onAvatarClick = onSettingsClick,
        onSocialStatusClick = onFeelingClick,
        onHistoryClick = onHistoryClick,
        onVisitorClick = onMeetClick,
        onRequestShowMenu = onMenuClick,
    )
}
