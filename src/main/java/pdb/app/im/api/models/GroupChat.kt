/*
 * Holds a group chat's full record: channel, name, description, icon, language and members, plus a
 * topic and related source that may be null.
 */
package pdb.app.im.api.models

import androidx.annotation.Keep
import pdb.app.network.GroupTopic
import pdb.app.network.Language
import pdb.app.network.bean.Image

@Keep
data class GroupChat(
    val channelID: String,
    val channelType: String,
    val description: String,
    val groupChatType: String,
    val icon: Image,
    val id: String,
    val language: Language,
    val members: List<GroupMember>,
    val name: String,
    val topic: GroupTopic?,
    val relatedSource: RelatedSource?,
)
