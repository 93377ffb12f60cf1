/*
 * Holds a Gson-mapped chat session payload and converts it into the ChatIntentData used to open an
 * instant chat, with channel ids taken from chatChannelInfo.
 */
package pdb.app.im.api

import androidx.annotation.Keep
import pdb.app.network.bean.Image
import pdb.app.repo.user.User
import unnamed.orIfEmpty
import com.google.gson.annotations.SerializedName

@Keep
data class ChatInfoData(
    @SerializedName("id") val id: String,
    @SerializedName("apiKey") val apiKey: String,
    @SerializedName("banners") val banners: List<Map<String, Any>>?,
    @SerializedName("chatChannelInfo") val chatChannelInfo: ChatChannelInfo,
    @SerializedName("currentUser") val currentUser: User,
    @SerializedName("targetUser") val targetUser: User,
    @SerializedName("token") val token: String,
    val accept: Boolean?,
    val stopTimestamp: Long?,
    val randomImages: List<Image>?,
    val progress: Int?,
    val accepted: Boolean?,
    val instantChatInviteText: String? = null,
) {
    /**
     * Joins channelType and channelID with a colon, e.g. type "messaging" and ID "abc" give
     * "messaging:abc".
     */
    fun cid() = chatChannelInfo?.let {
        "${chatChannelInfo.channelType}:${chatChannelInfo.channelID}"
    }

    fun id(): String {
        // Uses orIfEmpty to fall back to chatChannelInfo.id when the top-level id is empty.
        return id.orIfEmpty { chatChannelInfo.id }
    }

    /**
     * Counts as accepted whenever a stop timestamp exists, even if accepted is false or null.
     */
    fun isAccept() = stopTimestamp != null || accepted == true

    fun toChatIntentData(): ChatIntentData {
        return ChatIntentData(
            targetUser?.run {
                // A null lastSeen becomes 0, and providerChatType is fixed to INSTANT below.
                ChatUser(id, image, lastSeen ?: 0L, name())
            }, chatChannelInfo.type,
            chatChannelInfo.channelID,
            token, providerChatType = ChatType.INSTANT, id = id()
        )
    }
}
