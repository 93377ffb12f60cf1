/*
 * Renders a read-tips entry in the chat list and forwards its click to the fragment's read-receipt
 * handler.
 */
package pdb.app.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import unnamed.MessageComponents
import unnamed.ReadTips

class AttachmentItem(
    private val msg: MessageComponents,
    private val fragment: ChatFragment
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Throws ClassCastException unless the message is a ReadTipsModel.
        val data = msg as MessageComponents.ReadTipsModel
        ReadTips(data) {
            fragment.onReadReceiptClick(data)
        }
    }
}
