package pdb.app.im.api

import androidx.annotation.Keep

/**
 * Wraps a single string field, groupChatType, and nothing else.
 */
@Keep
data class GroupChatType(val groupChatType: String)
