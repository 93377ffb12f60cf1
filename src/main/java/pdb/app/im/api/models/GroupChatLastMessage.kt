/*
 * Holds a group chat's last message text, which may be null.
 */
package pdb.app.im.api.models

import androidx.annotation.Keep

@Keep
data class GroupChatLastMessage(
    val text: String?
)
