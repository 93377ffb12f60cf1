// Stand-in for the Stream Chat SDK's channel models (io.getstream.chat.android.models.Channel,
// ChannelData, ChannelUserRead, Config, ChannelConfig; the SDK is not served).
// The chat helper added Channel.lastUpdated, which the app's channel list reads.
package io.getstream.chat.android.models

import java.util.Date

/**
 * Carries fewer fields than the SDK's Channel, which also has ones such as isInsideSearch and
 * cachedLatestMessages.
 */
data class Channel(
    val id: String = "",
    val name: String = "",
    val image: String = "",
    val type: String = "",
    val watcherCount: Int = 0,
    val frozen: Boolean = false,
    val lastMessageAt: Date? = null,
    val createdAt: Date? = null,
    val deletedAt: Date? = null,
    val updatedAt: Date? = null,
    val syncStatus: SyncStatus = SyncStatus.COMPLETED,
    val memberCount: Int = 0,
    val messages: List<Message> = emptyList(),
    val members: List<Member> = emptyList(),
    val watchers: List<User> = emptyList(),
    val read: List<ChannelUserRead> = emptyList(),
    val config: Config = Config(),
    val createdBy: User = User(),
    val unreadCount: Int = 0,
    val team: String = "",
    val hidden: Boolean? = null,
    val hiddenMessagesBefore: Date? = null,
    val cooldown: Int = 0,
    val pinnedMessages: List<Message> = emptyList(),
    val ownCapabilities: Set<String> = emptySet(),
    val membership: Member? = null,
    val extraData: Map<String, Any> = emptyMap()
) {
    val cid: String get() = if (type.isEmpty() || id.isEmpty()) "" else "$type:$id"

    /** When the channel last changed: its last message, else its creation. */
    val lastUpdated: Date? get() = if (lastMessageAt != null && createdAt != null && createdAt.after(lastMessageAt)) createdAt else lastMessageAt ?: createdAt
}

data class ChannelData(
    val id: String,
    val type: String,
    val name: String = "",
    val image: String = "",
    val createdBy: User = User(),
    val cooldown: Int = 0,
    val frozen: Boolean = false,
    val createdAt: Date? = null,
    val updatedAt: Date? = null,
    val deletedAt: Date? = null,
    val memberCount: Int = 0,
    val team: String = "",
    val extraData: Map<String, Any> = emptyMap(),
    val ownCapabilities: Set<String> = emptySet(),
    val membership: Member? = null
) {
    val cid: String get() = "$type:$id"

    constructor(channel: Channel, currentOwnCapabilities: Set<String>) : this(
        id = channel.id, type = channel.type, name = channel.name, image = channel.image,
        createdBy = channel.createdBy, cooldown = channel.cooldown, frozen = channel.frozen,
        createdAt = channel.createdAt, updatedAt = channel.updatedAt, deletedAt = channel.deletedAt,
        memberCount = channel.memberCount, team = channel.team, extraData = channel.extraData,
        ownCapabilities = channel.ownCapabilities.ifEmpty { currentOwnCapabilities },
        membership = channel.membership
    )
}

data class ChannelUserRead(
    val user: User,
    val lastReceivedEventDate: Date = Date(0),
    val unreadMessages: Int = 0,
    val lastRead: Date = Date(0),
    val lastReadMessageId: String? = null
) {
    val userId: String get() = user.id
}

data class Config(
    val createdAt: Date? = null,
    val updatedAt: Date? = null,
    val name: String = "",
    val typingEventsEnabled: Boolean = true,
    val readEventsEnabled: Boolean = true,
    val connectEventsEnabled: Boolean = true,
    val searchEnabled: Boolean = true,
    val isReactionsEnabled: Boolean = true,
    val isThreadEnabled: Boolean = true,
    val muteEnabled: Boolean = true,
    val uploadsEnabled: Boolean = true,
    val urlEnrichmentEnabled: Boolean = true,
    val customEventsEnabled: Boolean = false,
    val pushNotificationsEnabled: Boolean = true,
    val messageRetention: String = "infinite",
    val maxMessageLength: Int = 5000,
    val automod: String = "disabled",
    val automodBehavior: String = "",
    val blocklistBehavior: String = "",
    val commands: List<Command> = emptyList()
)

data class Command(val name: String, val description: String, val args: String, val set: String)

data class ChannelConfig(val type: String, val config: Config)
