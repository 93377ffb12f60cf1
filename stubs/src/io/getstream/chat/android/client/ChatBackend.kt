// Part of the stand-in for the Stream Chat SDK (not served): the one place the chat client keeps
// its data. ChatClient talks only to a ChatBackend; InMemoryChatBackend keeps users, channels,
// members, messages, reactions, reads, mutes and hides in memory and sends events to its
// subscribers. Another ChatBackend can point the client at a server instead.
package io.getstream.chat.android.client

import io.getstream.chat.android.client.events.ChatEvent
import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.Device
import io.getstream.chat.android.models.FilterObject
import io.getstream.chat.android.models.Member
import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.Reaction
import io.getstream.chat.android.models.User
import io.getstream.chat.android.models.querysort.QuerySorter

/** A flag raised on a message by a user. */
data class Flag(val user: User, val targetMessageId: String, val reason: String?, val customData: Map<String, String>)

/** An event and the ids of the users it is for (null: every connected user). */
fun interface ChatBackendListener {
    fun onEvent(event: ChatEvent, recipients: Set<String>?)
}

interface ChatBackend {
    /** Called before a user connects, with the token the client was given (a server-backed backend sends it). */
    fun connect(userId: String, token: String?) {}

    fun upsertUser(user: User): User
    fun getUser(userId: String): User?
    fun setOnline(userId: String, online: Boolean)
    fun queryUsers(filter: FilterObject, offset: Int, limit: Int): List<User>

    fun queryChannels(asUser: String, filter: FilterObject, sort: QuerySorter<Channel>?, offset: Int, limit: Int, messageLimit: Int, memberLimit: Int): List<Channel>
    fun getChannel(asUser: String, cid: String, messageLimit: Int, memberLimit: Int): Channel?
    fun createChannel(asUser: String, type: String, id: String, memberIds: List<String>, extraData: Map<String, Any>): Channel
    fun updateChannel(asUser: String, cid: String, set: Map<String, Any>, unset: List<String>): Channel
    fun deleteChannel(asUser: String, cid: String): Channel
    fun truncateChannel(asUser: String, cid: String): Channel
    fun addMembers(asUser: String, cid: String, memberIds: List<String>): Channel
    fun removeMembers(asUser: String, cid: String, memberIds: List<String>): Channel
    fun queryMembers(asUser: String, cid: String, offset: Int, limit: Int, filter: FilterObject, sort: QuerySorter<Member>?, members: List<Member>): List<Member>

    fun sendMessage(asUser: String, cid: String, message: Message): Message
    fun updateMessage(asUser: String, message: Message): Message
    fun partialUpdateMessage(asUser: String, messageId: String, set: Map<String, Any>, unset: List<String>): Message
    fun deleteMessage(asUser: String, messageId: String, hard: Boolean): Message
    fun getMessage(asUser: String, messageId: String): Message
    fun getReplies(asUser: String, parentId: String, limit: Int): List<Message>
    fun flagMessage(asUser: String, messageId: String, reason: String?, customData: Map<String, String>): Flag

    fun sendReaction(asUser: String, reaction: Reaction, enforceUnique: Boolean): Reaction
    fun deleteReaction(asUser: String, messageId: String, reactionType: String): Message

    fun markRead(asUser: String, cid: String)
    fun markAllRead(asUser: String)
    fun muteChannel(asUser: String, cid: String, expirationMillis: Long?)
    fun unmuteChannel(asUser: String, cid: String)
    fun muteUser(asUser: String, targetId: String)
    fun unmuteUser(asUser: String, targetId: String)
    fun hideChannel(asUser: String, cid: String, clearHistory: Boolean)
    fun showChannel(asUser: String, cid: String)
    fun typing(asUser: String, cid: String, parentId: String?, start: Boolean)
    fun sendEvent(asUser: String, cid: String, eventType: String, extraData: Map<Any, Any>): ChatEvent

    fun addDevice(asUser: String, device: Device)
    fun deleteDevice(asUser: String, device: Device)
    fun getDevices(asUser: String): List<Device>

    fun subscribe(listener: ChatBackendListener): () -> Unit
}
