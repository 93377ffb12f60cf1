/*
 * Immutable pairing of an input-panel reply type with its emoji, texts and border color.
 */
package unnamed

import androidx.compose.ui.graphics.Color
import pdb.app.user.irl.feed.InputPanel

data class IRLReplyType(
    val type: InputPanel.ReplyType,
    val emoji: String,
    val name: String,
    val desc: String,
    val borderColor: Color,
)
