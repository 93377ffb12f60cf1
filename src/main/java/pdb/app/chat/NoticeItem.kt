/*
 * Renders a full-width notice with 24 dp vertical padding and passes the message to the fragment's
 * onMessageUpdate when the content fires its callback.
 */
package pdb.app.chat

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import unnamed.MessageComponents
import unnamed.SimpleContent

class NoticeItem(
    private val msg: MessageComponents,
    private val fragment: ChatFragment
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        val modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 24.dp)
        // Throws ClassCastException for any message that is not a SimpleContentModel.
        val data = msg as MessageComponents.SimpleContentModel
        SimpleContent(modifier, data) {
            fragment.onMessageUpdate(data)
        }
    }
}
