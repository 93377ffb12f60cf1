/*
 * Renders one chat message bubble, taking expansion, line limit and load state from a shared State
 * and sending each gesture to the chat fragment or its view model.
 */
package pdb.app.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import pdb.app.common.UserContext
import unnamed.LoadState
import unnamed.MessageBubble
import unnamed.MessageComponents
import unnamed.MessageState

class MessageBubbleItem(
    private val messageState: State<MessageState?>,
    private val msg: MessageComponents,
    private val fragment: ChatFragment
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        val state = messageState.value
        MessageBubble(
            state = msg as MessageComponents.MessageData,
            loadState = { messageState.value?.loadState ?: LoadState.NONE },
            isExpanded = !UserContext.isLoggedIn() && state?.isExpanded == true,
            maxLines = state?.maxLines ?: 5,
            onLongClick = { fragment.onMessageLongClick(msg, null) },
            onReaction = { fragment.onReactionClick(msg) },
            onAvatarClick = { fragment.onUserClick(msg) },
            onClick = { fragment.onMessageTap(msg) },
            onInfoClick = { fragment.viewModel.onMessageClick(msg) }
        )
    }
}
