// Stand-in for the Stream Chat SDK's client events (io.getstream.chat.android.client.events; the SDK
// is not served): the base type, the marker interfaces and the events the in-memory client sends.
package io.getstream.chat.android.client.events

import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.Member
import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.Reaction
import io.getstream.chat.android.models.User
import io.getstream.result.Error
import java.util.Date

/**
 * Lists only some of the SDK's event type names; the SDK's EventType also has names such as
 * USER_UPDATED and NOTIFICATION_INVITED.
 */
object EventType {
    const val HEALTH_CHECK = "health.check"
    const val CONNECTION_CONNECTING = "connection.connecting"
    const val CONNECTION_DISCONNECTED = "connection.disconnected"
    const val CONNECTION_ERROR = "connection.error"
    const val MESSAGE_NEW = "message.new"
    const val MESSAGE_UPDATED = "message.updated"
    const val MESSAGE_DELETED = "message.deleted"
    const val MESSAGE_READ = "message.read"
    const val REACTION_NEW = "reaction.new"
    const val REACTION_DELETED = "reaction.deleted"
    const val CHANNEL_CREATED = "channel.created"
    const val CHANNEL_UPDATED = "channel.updated"
    const val CHANNEL_DELETED = "channel.deleted"
    const val CHANNEL_HIDDEN = "channel.hidden"
    const val CHANNEL_VISIBLE = "channel.visible"
    const val CHANNEL_TRUNCATED = "channel.truncated"
    const val MEMBER_ADDED = "member.added"
    const val MEMBER_REMOVED = "member.removed"
    const val NOTIFICATION_ADDED_TO_CHANNEL = "notification.added_to_channel"
    const val NOTIFICATION_MESSAGE_NEW = "notification.message_new"
    const val NOTIFICATION_MARK_READ = "notification.mark_read"
    const val NOTIFICATION_CHANNEL_MUTES_UPDATED = "notification.channel_mutes_updated"
    const val NOTIFICATION_MUTES_UPDATED = "notification.mutes_updated"
    const val TYPING_START = "typing.start"
    const val TYPING_STOP = "typing.stop"
    const val USER_PRESENCE_CHANGED = "user.presence.changed"
    const val USER_WATCHING_START = "user.watching.start"
    const val USER_WATCHING_STOP = "user.watching.stop"
}

/**
 * Only some of the SDK's event classes extend this base here; the SDK also defines others, such as
 * HealthEvent and UserUpdatedEvent, which this client can never produce or decode.
 */
sealed class ChatEvent {
    abstract val type: String
    abstract val createdAt: Date
    abstract val rawCreatedAt: String?
}

/** An event about one channel. */
sealed class CidEvent : ChatEvent() {
    abstract val cid: String
    abstract val channelType: String
    abstract val channelId: String
}

interface UserEvent {
    val user: User
}

interface HasChannel {
    val channel: Channel
}

interface HasMessage {
    val message: Message
}

interface HasReaction {
    val reaction: Reaction
}

interface HasMember {
    val member: Member
}

interface HasOwnUser {
    val me: User
}

interface HasUnreadCounts {
    val totalUnreadCount: Int
    val unreadChannels: Int
}

data class ConnectedEvent(
    override val type: String,
    override val createdAt: Date,
    override val rawCreatedAt: String?,
    override val me: User,
    val connectionId: String
) : ChatEvent(), HasOwnUser

data class ConnectingEvent(
    override val type: String,
    override val createdAt: Date,
    override val rawCreatedAt: String?
) : ChatEvent()

data class DisconnectedEvent(
    override val type: String,
    override val createdAt: Date,
    override val rawCreatedAt: String? = null
) : ChatEvent()

data class ErrorEvent(
    override val type: String,
    override val createdAt: Date,
    override val rawCreatedAt: String?,
    val error: Error
) : ChatEvent()

data class NewMessageEvent(
    override val type: String,
    override val createdAt: Date,
    override val rawCreatedAt: String?,
    override val user: User,
    override val cid: String,
    override val channelType: String,
    override val channelId: String,
    override val message: Message,
    val watcherCount: Int = 0,
    override val totalUnreadCount: Int = 0,
    override val unreadChannels: Int = 0
) : CidEvent(), UserEvent, HasMessage, HasUnreadCounts

data class MessageUpdatedEvent(
    override val type: String,
    override val createdAt: Date,
    override val rawCreatedAt: String?,
    override val user: User,
    override val cid: String,
    override val channelType: String,
    override val channelId: String,
    override val message: Message
) : CidEvent(), UserEvent, HasMessage

data class MessageDeletedEvent(
    override val type: String,
    override val createdAt: Date,
    override val rawCreatedAt: String?,
    val user: User?,
    override val cid: String,
    override val channelType: String,
    override val channelId: String,
    override val message: Message,
    val hardDelete: Boolean
) : CidEvent(), HasMessage

data class MessageReadEvent(
    override val type: String,
    override val createdAt: Date,
    override val rawCreatedAt: String?,
    override val user: User,
    override val cid: String,
    override val channelType: String,
    override val channelId: String
) : CidEvent(), UserEvent

data class NotificationMarkReadEvent(
    override val type: String,
    override val createdAt: Date,
    override val rawCreatedAt: String?,
    override val user: User,
    override val cid: String,
    override val channelType: String,
    override val channelId: String,
    override val totalUnreadCount: Int = 0,
    override val unreadChannels: Int = 0
) : CidEvent(), UserEvent, HasUnreadCounts

data class ReactionNewEvent(
    override val type: String,
    override val createdAt: Date,
    override val rawCreatedAt: String?,
    override val user: User,
    override val cid: String,
    override val channelType: String,
    override val channelId: String,
    override val message: Message,
    override val reaction: Reaction
) : CidEvent(), UserEvent, HasMessage, HasReaction

data class ReactionDeletedEvent(
    override val type: String,
    override val createdAt: Date,
    override val rawCreatedAt: String?,
    override val user: User,
    override val cid: String,
    override val channelType: String,
    override val channelId: String,
    override val message: Message,
    override val reaction: Reaction
) : CidEvent(), UserEvent, HasMessage, HasReaction

data class ChannelUpdatedEvent(
    override val type: String,
    override val createdAt: Date,
    override val rawCreatedAt: String?,
    override val cid: String,
    override val channelType: String,
    override val channelId: String,
    val message: Message?,
    override val channel: Channel
) : CidEvent(), HasChannel

data class ChannelDeletedEvent(
    override val type: String,
    override val createdAt: Date,
    override val rawCreatedAt: String?,
    override val cid: String,
    override val channelType: String,
    override val channelId: String,
    override val channel: Channel,
    val user: User?
) : CidEvent(), HasChannel

data class ChannelHiddenEvent(
    override val type: String,
    override val createdAt: Date,
    override val rawCreatedAt: String?,
    override val cid: String,
    override val channelType: String,
    override val channelId: String,
    override val user: User,
    val clearHistory: Boolean
) : CidEvent(), UserEvent

data class ChannelVisibleEvent(
    override val type: String,
    override val createdAt: Date,
    override val rawCreatedAt: String?,
    override val cid: String,
    override val channelType: String,
    override val channelId: String,
    override val user: User
) : CidEvent(), UserEvent

data class ChannelTruncatedEvent(
    override val type: String,
    override val createdAt: Date,
    override val rawCreatedAt: String?,
    override val cid: String,
    override val channelType: String,
    override val channelId: String,
    val user: User?,
    val message: Message?,
    override val channel: Channel
) : CidEvent(), HasChannel

data class MemberAddedEvent(
    override val type: String,
    override val createdAt: Date,
    override val rawCreatedAt: String?,
    override val user: User,
    override val cid: String,
    override val channelType: String,
    override val channelId: String,
    override val member: Member
) : CidEvent(), UserEvent, HasMember

data class MemberRemovedEvent(
    override val type: String,
    override val createdAt: Date,
    override val rawCreatedAt: String?,
    override val user: User,
    override val cid: String,
    override val channelType: String,
    override val channelId: String,
    override val member: Member
) : CidEvent(), UserEvent, HasMember

data class NotificationAddedToChannelEvent(
    override val type: String,
    override val createdAt: Date,
    override val rawCreatedAt: String?,
    override val cid: String,
    override val channelType: String,
    override val channelId: String,
    override val channel: Channel,
    override val member: Member
) : CidEvent(), HasChannel, HasMember

data class NotificationMessageNewEvent(
    override val type: String,
    override val createdAt: Date,
    override val rawCreatedAt: String?,
    override val cid: String,
    override val channelType: String,
    override val channelId: String,
    override val channel: Channel,
    override val message: Message,
    override val totalUnreadCount: Int = 0,
    override val unreadChannels: Int = 0
) : CidEvent(), HasChannel, HasMessage, HasUnreadCounts

data class NotificationChannelMutesUpdatedEvent(
    override val type: String,
    override val createdAt: Date,
    override val rawCreatedAt: String?,
    override val me: User
) : ChatEvent(), HasOwnUser

data class NotificationMutesUpdatedEvent(
    override val type: String,
    override val createdAt: Date,
    override val rawCreatedAt: String?,
    override val me: User
) : ChatEvent(), HasOwnUser

data class TypingStartEvent(
    override val type: String,
    override val createdAt: Date,
    override val rawCreatedAt: String?,
    override val user: User,
    override val cid: String,
    override val channelType: String,
    override val channelId: String,
    val parentId: String?
) : CidEvent(), UserEvent

data class TypingStopEvent(
    override val type: String,
    override val createdAt: Date,
    override val rawCreatedAt: String?,
    override val user: User,
    override val cid: String,
    override val channelType: String,
    override val channelId: String,
    val parentId: String?
) : CidEvent(), UserEvent

data class UserPresenceChangedEvent(
    override val type: String,
    override val createdAt: Date,
    override val rawCreatedAt: String?,
    override val user: User
) : ChatEvent(), UserEvent

data class UnknownEvent(
    override val type: String,
    override val createdAt: Date,
    override val rawCreatedAt: String?,
    val user: User?,
    val rawData: Map<*, *>
) : ChatEvent()
