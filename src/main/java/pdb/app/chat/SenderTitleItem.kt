/*
 * Renders a chat header naming the sender, or draws nothing when no name applies.
 */
package pdb.app.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import pdb.app.wording.R
import unnamed.ChatHeader
import unnamed.MessageComponents

class SenderTitleItem(private val msg: MessageComponents) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        val data = msg as MessageComponents.Header
        // A non-empty title is used first, and an empty one counts as missing. Next come the
        // bubbling and then the paper-plane wording. With neither flag set, the function returns
        // before drawing.
        val senderName = data.title?.takeIf { it.isNotEmpty() } ?:
        if (data.isFromBubbling)
            stringResource(R.string.chat_from_bubbling_title) else if (data.isFromPaperPlane)
            stringResource(R.string.chat_from_paper_plane_title) else return

        ChatHeader(senderName.toString())
    }
}
