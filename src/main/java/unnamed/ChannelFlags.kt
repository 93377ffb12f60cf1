package unnamed

import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.Member

/** What a channel list row compares between two versions of a channel. */
object ChannelFlags {
    @JvmStatic
    fun getMembers(channel: Channel): List<Member> = channel.members

    /** The chat kind the backend wrote: instant, request, expired or friend. */
    @JvmStatic
    fun getStatus(channel: Channel): String? = channel.extraData["chatType"] as? String

    @JvmStatic
    fun getType(channel: Channel): String = channel.type

    @JvmStatic
    fun getUnreadCount(channel: Channel): Int = channel.unreadCount

    @JvmStatic
    fun isMuted(channel: Channel): Boolean =
        channel.extraData["mutedChannel"] as? Boolean ?: channel.membership?.notificationsMuted ?: false
}
