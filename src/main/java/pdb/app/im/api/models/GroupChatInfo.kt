package pdb.app.im.api.models

import androidx.annotation.Keep

/**
 * Every field except groupChat may be null, so use dataId rather than id when a non-null key is
 * needed.
 */
@Keep
data class GroupChatInfo(
    val id: String?,
    val permissions: List<String>?,
    val needWatch: Boolean?,
    val groupChat: GroupChatBasic,
    val showAward: Boolean?,
) {
    // Falls back to the channel ID when no id is present
    val dataId get() = id ?: groupChat.channelID
}
