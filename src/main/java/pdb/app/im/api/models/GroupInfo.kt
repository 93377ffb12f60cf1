/*
 * Pairs a full GroupChat with the viewer's permissions and watch flag.
 */
package pdb.app.im.api.models

import androidx.annotation.Keep

@Keep
data class GroupInfo(
    val groupChat: GroupChat,

    val id: String,

    val needWatch: Boolean,

    val permissions: List<String>,
) {
    fun cid(): String {
        // Channel type "t" and ID "7" give "t:7".
        return this.groupChat.channelType + ":" + this.groupChat.channelID
    }

    companion object {
    }
}
