/*
 * Wraps a nullable list of chat entries.
 */
package pdb.app.im.api

import androidx.annotation.Keep

@Keep
data class CurrentInstantChatsData(
    val chats: List<ChatInfoData>?
) {
    /**
     * Returns null when chats is null or empty, or when the first entry has an empty channel ID;
     * later entries are never checked.
     */
    fun chatInfo(): ChatInfoData? {
        return chats?.firstOrNull()?.takeIf {
            it.chatChannelInfo.channelID.isNotEmpty()
        }
    }
}
