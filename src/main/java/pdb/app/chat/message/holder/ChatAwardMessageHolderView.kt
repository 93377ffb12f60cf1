/*
 * Renders an award chat message through Compose. The holder of this view assigns state, and
 * because it is Compose snapshot state each assignment recomposes Content, which maps the award
 * and both users onto one AwardedMessage call. While state is null nothing is drawn.
 */
package pdb.app.chat.message.holder

import android.content.Context
import android.util.AttributeSet

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import pdb.app.common.UserContext
import pdb.app.compose.WrapperComposeView

import unnamed.AwardedMessage
import unnamed.ChatAwardState
import unnamed.orIfEmpty

class ChatAwardMessageHolderView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) : WrapperComposeView(context, attributeSet, style) {
    /**
     * Starts null, so the view draws nothing until a state is assigned.
     */
    var state: ChatAwardState? by mutableStateOf(null)

    @Composable
    override fun Content() {
        state?.let { state ->
            val isCurrentUser = UserContext.isCurrentUser(state.fromUser.id)
            val isTargetUser = UserContext.isCurrentUser(state.toUser.id)
            val assetUrl = state.award.lottie
            val assetPreviewUrl = state.award.preview
            AwardedMessage(
                toUserName = state.toUser.name(),
                awardName = state.award
                    .name
                    .orIfEmpty {
                        // The award title is passed to orIfEmpty as the alternative to the award
                        // name.
                        state.award.title
                    },
                highlight = isTargetUser,
                isMine = isCurrentUser,
                lottieUrl = assetUrl,
                previewUrl = assetPreviewUrl,
            )
        }
    }
}
