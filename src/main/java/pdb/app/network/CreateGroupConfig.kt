/*
 * Group-creation settings: a name length limit, defaults, whether the chat type may change, and
 * nullable topic and language lists.
 */
package pdb.app.network

import androidx.annotation.Keep

@Keep
data class CreateGroupConfig(
    val groupNameLengthLimit: Int,
    val defaultLanguage: String,
    val defaultTopic: String,
    val defaultGroupChatType: String?,
    val allowConvertGroupChatType: Boolean,
    val topics: List<GroupTopic>?,
    val languages: List<Language>?
)
