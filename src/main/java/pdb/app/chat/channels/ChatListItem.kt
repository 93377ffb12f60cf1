package pdb.app.chat.channels

import io.getstream.chat.android.client.ChatClient
import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.Member
import io.getstream.chat.android.models.User

/** A row of a chat channel list. */
sealed class ChatListItem {

    /** The cid of the channel the row shows; "" for rows without a channel. */
    open fun getChannelId(): String = ""

    /**
     * One channel. What the row shows is read from the channel: the other member of a 1:1 chat
     * (or the channel itself for a group), the last message, the unread count and the extra data
     * the backend writes ("blur" for a request not revealed yet, "mutual", "region", ...).
     */
    data class ChatChannel(val channel: Channel) : ChatListItem() {
        /** Mute state set here before the server confirms it; null follows the channel. */
        var localIsMute: Boolean? = null

        /** The other member of a 1:1 chat. */
        val otherMember: Member?
            get() {
                val me = ChatClient.instance().getCurrentUser()?.id
                return channel.members.firstOrNull { it.user.id != me }
            }

        private val otherUser: User? get() = otherMember?.user

        /** Whether the other user lets others see when they are online. */
        val showOnline: Boolean get() = otherUser?.invisible != true

        val isOnline: Boolean get() = otherUser?.online == true

        private val isGroup: Boolean get() = channel.type == "livestream"

        fun channel(): Channel = channel

        override fun getChannelId(): String = channel.cid

        @get:JvmName("isMutedValue")
        val isMuted: Boolean
            get() = localIsMute ?: (channel.extraData["mutedChannel"] as? Boolean
                ?: channel.membership?.notificationsMuted ?: false)

        fun isMuted(): Boolean = isMuted

        @get:JvmName("getIsBlur")
        val isBlur: Boolean get() = channel.extraData["blur"] as? Boolean ?: false

        val avatarUrl: String?
            get() = (if (isGroup) channel.image else otherUser?.image ?: channel.image).takeIf { it.isNotEmpty() }

        val displayName: String?
            get() = (if (isGroup) channel.name else otherUser?.name ?: channel.name).takeIf { it.isNotEmpty() }

        val lastMessagePreview: String?
            get() = channel.messages.lastOrNull { !it.shadowed }?.let { msg ->
                msg.text.ifEmpty { msg.attachments.firstOrNull()?.let { it.title ?: it.type } ?: "" }
            }

        val unreadBadgeCount: Int get() = channel.unreadCount

        val badges: List<String>
            get() = (otherUser?.extraData?.get("badges") as? List<*>)?.filterIsInstance<String>().orEmpty()

        val genderIconUrl: String? get() = otherUser?.extraData?.get("genderIcon") as? String

        val region: String? get() = otherUser?.extraData?.get("region") as? String

        val mbti: String? get() = otherUser?.extraData?.get("mbti") as? String

        val mutual: String? get() = channel.extraData["mutual"] as? String

        val relationshipStatus: String? get() = channel.extraData["relationshipStatus"] as? String

        val relationType: String? get() = relationshipStatus

        /** Unread count the backend adds on top of the chat's own (e.g. a pending request). */
        val extraUnread: Int get() = (channel.extraData["extraUnread"] as? Number)?.toInt() ?: 0
    }

    /** The "requests you sent" row at the top of the request list. */
    data object ChatListPlaceholder : ChatListItem()
}
