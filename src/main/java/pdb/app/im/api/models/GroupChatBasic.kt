/*
 * A lighter group chat record in which description, language, topic, member count and last message
 * may be null, members defaults to null, but relatedSource is required.
 */
package pdb.app.im.api.models

import androidx.annotation.Keep
import pdb.app.network.GroupTopic
import pdb.app.network.Language
import pdb.app.network.bean.Image

@Keep
data class GroupChatBasic(
    val id: String,

    val name: String,

    val description: String?,

    val icon: Image,
    val language: Language?,
    val topic: GroupTopic?,
    val groupChatType: String,
    val channelType: String,
    val channelID: String,

    val members: List<GroupMember>? = null,
    val relatedSource: RelatedSource,

    val memberCount: Int?,

    val lastMessage: GroupChatLastMessage?
)
