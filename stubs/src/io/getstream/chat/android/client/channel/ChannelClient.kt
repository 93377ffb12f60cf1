// Stand-in for the Stream Chat SDK's io.getstream.chat.android.client.channel.ChannelClient (the
// SDK is not served): ChatClient's calls bound to one channel, and that channel's events.
package io.getstream.chat.android.client.channel

import io.getstream.chat.android.client.ChatClient
import io.getstream.chat.android.client.ChatEventListener

import androidx.lifecycle.LifecycleOwner
import io.getstream.chat.android.client.api2.model.requests.QueryChannelRequest
import io.getstream.chat.android.client.events.ChatEvent
import io.getstream.chat.android.client.events.CidEvent
import io.getstream.chat.android.client.utils.observable.Disposable
import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.FilterObject
import io.getstream.chat.android.models.Filters
import io.getstream.chat.android.models.Member
import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.Reaction
import io.getstream.chat.android.models.querysort.QuerySorter
import io.getstream.result.call.Call

class ChannelClient internal constructor(
    val channelType: String,
    val channelId: String,
    private val client: ChatClient
) {
    val cid: String get() = "$channelType:$channelId"

    private fun filtered(listener: ChatEventListener<ChatEvent>) = ChatEventListener<ChatEvent> { event ->
        if (event !is CidEvent || event.cid == cid) listener.onEvent(event)
    }

    fun subscribe(listener: ChatEventListener<ChatEvent>): Disposable = client.subscribe(filtered(listener))

    fun subscribeFor(vararg eventTypes: Class<out ChatEvent>, listener: ChatEventListener<ChatEvent>): Disposable =
        client.subscribeFor(*eventTypes, listener = filtered(listener))

    fun subscribeFor(
        lifecycleOwner: LifecycleOwner,
        vararg eventTypes: Class<out ChatEvent>,
        listener: ChatEventListener<ChatEvent>
    ): Disposable = client.subscribeFor(lifecycleOwner, *eventTypes, listener = filtered(listener))

    fun query(request: QueryChannelRequest = QueryChannelRequest()): Call<Channel> = client.queryChannel(channelType, channelId, request)
    fun watch(): Call<Channel> = query(QueryChannelRequest(watch = true))
    fun create(memberIds: List<String>, extraData: Map<String, Any>): Call<Channel> = client.createChannel(channelType, channelId, memberIds, extraData)
    fun updatePartial(set: Map<String, Any> = emptyMap(), unset: List<String> = emptyList()): Call<Channel> =
        client.updateChannelPartial(channelType, channelId, set, unset)
    fun delete(): Call<Channel> = client.deleteChannel(channelType, channelId)
    fun truncate(): Call<Channel> = client.truncateChannel(channelType, channelId)
    fun addMembers(memberIds: List<String>): Call<Channel> = client.addMembers(channelType, channelId, memberIds)
    fun removeMembers(memberIds: List<String>): Call<Channel> = client.removeMembers(channelType, channelId, memberIds)
    fun queryMembers(offset: Int, limit: Int, filter: FilterObject = Filters.neutral(), sort: QuerySorter<Member>? = null, members: List<Member> = emptyList()): Call<List<Member>> =
        client.queryMembers(channelType, channelId, offset, limit, filter, sort, members)

    fun sendMessage(message: Message): Call<Message> = client.sendMessage(channelType, channelId, message)
    fun updateMessage(message: Message): Call<Message> = client.updateMessage(message)
    fun deleteMessage(messageId: String, hard: Boolean = false): Call<Message> = client.deleteMessage(messageId, hard)
    fun getMessage(messageId: String): Call<Message> = client.getMessage(messageId)
    fun sendReaction(reaction: Reaction, enforceUnique: Boolean = false): Call<Reaction> = client.sendReaction(reaction, enforceUnique, cid)
    fun deleteReaction(messageId: String, reactionType: String): Call<Message> = client.deleteReaction(messageId, reactionType, cid)

    fun markRead(): Call<Unit> = client.markRead(channelType, channelId)
    fun mute(expiration: Int? = null): Call<Unit> = client.muteChannel(channelType, channelId, expiration)
    fun unmute(): Call<Unit> = client.unmuteChannel(channelType, channelId)
    fun hide(clearHistory: Boolean = false): Call<Unit> = client.hideChannel(channelType, channelId, clearHistory)
    fun show(): Call<Unit> = client.showChannel(channelType, channelId)
    fun keystroke(parentId: String? = null): Call<Unit> = client.keystroke(channelType, channelId, parentId)
    fun stopTyping(parentId: String? = null): Call<Unit> = client.stopTyping(channelType, channelId, parentId)
    fun sendEvent(eventType: String, extraData: Map<Any, Any> = emptyMap()): Call<ChatEvent> = client.sendEvent(eventType, channelType, channelId, extraData)
}
