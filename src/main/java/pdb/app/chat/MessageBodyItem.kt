/*
 * Renders a user info header from the message's user and its isRevealed and isIrl flags.
 */
package pdb.app.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import unnamed.MessageComponents
import unnamed.UserInfoHeader

class MessageBodyItem(private val msg: MessageComponents) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Any other message kind fails this cast.
        val data = msg as MessageComponents.UserInfoHeader
        UserInfoHeader(data.user, data.isRevealed, data.isIrl)
    }
}
