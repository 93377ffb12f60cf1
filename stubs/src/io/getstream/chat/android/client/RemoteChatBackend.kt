// Part of the stand-in for the Stream Chat SDK (not served): a ChatBackend that keeps nothing itself
// and asks a chat server instead (the stand-in server of stubs/server answers under /chat). Every call
// is a POST of its arguments to <baseUrl>/chat/rpc/<name> with the user's chat token; events come
// over a websocket at <baseUrl>/chat/connect while someone is subscribed.
package io.getstream.chat.android.client

import com.google.gson.JsonArray
import com.google.gson.JsonParser
import io.getstream.chat.android.client.events.ChatEvent
import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.Device
import io.getstream.chat.android.models.FilterObject
import io.getstream.chat.android.models.Member
import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.Reaction
import io.getstream.chat.android.models.User
import io.getstream.chat.android.models.querysort.QuerySorter
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.io.IOException
import java.lang.reflect.Method
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Encodes each call's arguments with ChatWire against the interface method's parameter types,
 * blocks on the HTTP answer and decodes its "result" against the return type. An "error" field is
 * thrown before the status code is checked. The token from connect goes with every call and with
 * the socket. The socket is open only while a token is set and at least one listener is
 * subscribed, and each decoded event reaches every listener with a null recipient set.
 */
class RemoteChatBackend(baseUrl: String) : ChatBackend {
    private val base = baseUrl.trimEnd('/')
    private val http = OkHttpClient()
    private val listeners = CopyOnWriteArrayList<ChatBackendListener>()
    private var socket: WebSocket? = null

    @Volatile
    private var token: String? = null

    override fun connect(userId: String, token: String?) {
        this.token = token
        synchronized(this) {
            socket?.close(1000, null)
            socket = null
            if (listeners.isNotEmpty()) openSocket()
        }
    }

    private fun rpc(name: String, vararg args: Any?): Any? {
        val m = methods[name] ?: throw IllegalArgumentException("no chat call $name")
        val body = JsonArray()
        args.forEachIndexed { i, a -> body.add(ChatWire.encode(a, m.genericParameterTypes[i])) }
        val request = Request.Builder().url("$base/chat/rpc/$name")
            .header("Authorization", token ?: throw IllegalStateException("no chat token"))
            .post(body.toString().toRequestBody(JSON))
            .build()
        http.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            val json = JsonParser.parseString(text.ifEmpty { "{}" }).asJsonObject
            json.get("error")?.takeIf { !it.isJsonNull }?.let { throw IllegalStateException(it.asString) }
            if (!response.isSuccessful) throw IOException("chat server answered ${response.code}")
            return if (m.returnType == Void.TYPE || m.returnType == Unit::class.java) Unit
            else ChatWire.decode<Any?>(json.get("result"), m.genericReturnType)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> call(name: String, vararg args: Any?): T = rpc(name, *args) as T

    override fun upsertUser(user: User): User = call("upsertUser", user)
    override fun getUser(userId: String): User? = call("getUser", userId)
    override fun setOnline(userId: String, online: Boolean) { rpc("setOnline", userId, online) }
    override fun queryUsers(filter: FilterObject, offset: Int, limit: Int): List<User> = call("queryUsers", filter, offset, limit)

    override fun queryChannels(asUser: String, filter: FilterObject, sort: QuerySorter<Channel>?, offset: Int, limit: Int, messageLimit: Int, memberLimit: Int): List<Channel> =
        call("queryChannels", asUser, filter, sort, offset, limit, messageLimit, memberLimit)
    override fun getChannel(asUser: String, cid: String, messageLimit: Int, memberLimit: Int): Channel? = call("getChannel", asUser, cid, messageLimit, memberLimit)
    override fun createChannel(asUser: String, type: String, id: String, memberIds: List<String>, extraData: Map<String, Any>): Channel =
        call("createChannel", asUser, type, id, memberIds, extraData)
    override fun updateChannel(asUser: String, cid: String, set: Map<String, Any>, unset: List<String>): Channel = call("updateChannel", asUser, cid, set, unset)
    override fun deleteChannel(asUser: String, cid: String): Channel = call("deleteChannel", asUser, cid)
    override fun truncateChannel(asUser: String, cid: String): Channel = call("truncateChannel", asUser, cid)
    override fun addMembers(asUser: String, cid: String, memberIds: List<String>): Channel = call("addMembers", asUser, cid, memberIds)
    override fun removeMembers(asUser: String, cid: String, memberIds: List<String>): Channel = call("removeMembers", asUser, cid, memberIds)
    override fun queryMembers(asUser: String, cid: String, offset: Int, limit: Int, filter: FilterObject, sort: QuerySorter<Member>?, members: List<Member>): List<Member> =
        call("queryMembers", asUser, cid, offset, limit, filter, sort, members)

    override fun sendMessage(asUser: String, cid: String, message: Message): Message = call("sendMessage", asUser, cid, message)
    override fun updateMessage(asUser: String, message: Message): Message = call("updateMessage", asUser, message)
    override fun partialUpdateMessage(asUser: String, messageId: String, set: Map<String, Any>, unset: List<String>): Message =
        call("partialUpdateMessage", asUser, messageId, set, unset)
    override fun deleteMessage(asUser: String, messageId: String, hard: Boolean): Message = call("deleteMessage", asUser, messageId, hard)
    override fun getMessage(asUser: String, messageId: String): Message = call("getMessage", asUser, messageId)
    override fun getReplies(asUser: String, parentId: String, limit: Int): List<Message> = call("getReplies", asUser, parentId, limit)
    override fun flagMessage(asUser: String, messageId: String, reason: String?, customData: Map<String, String>): Flag =
        call("flagMessage", asUser, messageId, reason, customData)

    override fun sendReaction(asUser: String, reaction: Reaction, enforceUnique: Boolean): Reaction = call("sendReaction", asUser, reaction, enforceUnique)
    override fun deleteReaction(asUser: String, messageId: String, reactionType: String): Message = call("deleteReaction", asUser, messageId, reactionType)

    override fun markRead(asUser: String, cid: String) { rpc("markRead", asUser, cid) }
    override fun markAllRead(asUser: String) { rpc("markAllRead", asUser) }
    override fun muteChannel(asUser: String, cid: String, expirationMillis: Long?) { rpc("muteChannel", asUser, cid, expirationMillis) }
    override fun unmuteChannel(asUser: String, cid: String) { rpc("unmuteChannel", asUser, cid) }
    override fun muteUser(asUser: String, targetId: String) { rpc("muteUser", asUser, targetId) }
    override fun unmuteUser(asUser: String, targetId: String) { rpc("unmuteUser", asUser, targetId) }
    override fun hideChannel(asUser: String, cid: String, clearHistory: Boolean) { rpc("hideChannel", asUser, cid, clearHistory) }
    override fun showChannel(asUser: String, cid: String) { rpc("showChannel", asUser, cid) }
    override fun typing(asUser: String, cid: String, parentId: String?, start: Boolean) { rpc("typing", asUser, cid, parentId, start) }
    override fun sendEvent(asUser: String, cid: String, eventType: String, extraData: Map<Any, Any>): ChatEvent =
        call("sendEvent", asUser, cid, eventType, extraData)

    override fun addDevice(asUser: String, device: Device) { rpc("addDevice", asUser, device) }
    override fun deleteDevice(asUser: String, device: Device) { rpc("deleteDevice", asUser, device) }
    override fun getDevices(asUser: String): List<Device> = call("getDevices", asUser)

    override fun subscribe(listener: ChatBackendListener): () -> Unit {
        listeners.add(listener)
        synchronized(this) { if (socket == null && token != null) openSocket() }
        return {
            listeners.remove(listener)
            synchronized(this) {
                if (listeners.isEmpty()) {
                    socket?.close(1000, null)
                    socket = null
                }
            }
        }
    }

    private fun openSocket() {
        val request = Request.Builder().url("$base/chat/connect").header("Authorization", token ?: return).build()
        socket = http.newWebSocket(request, object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                val event = runCatching { ChatWire.decode<ChatEvent>(JsonParser.parseString(text), ChatEvent::class.java) }.getOrNull() ?: return
                listeners.forEach { it.onEvent(event, null) }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                synchronized(this@RemoteChatBackend) { if (socket === webSocket) socket = null }
            }
        })
    }

    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType()

        /** The ChatBackend calls by name (none is overloaded): both ends read argument and answer types from them. */
        val methods: Map<String, Method> = ChatBackend::class.java.methods.associateBy { it.name }
    }
}
