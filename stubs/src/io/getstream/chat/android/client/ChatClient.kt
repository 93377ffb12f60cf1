// Stand-in for the Stream Chat SDK's io.getstream.chat.android.client.ChatClient (the SDK is not
// served): connects a user, lists and opens channels, sends messages and reactions, marks reads,
// mutes and hides, and delivers events to subscribers on the main thread. All data goes through
// a ChatBackend (in memory unless the builder is given another one).
// The chat helper added translate(messageId, language), which the app's translate action calls,
// and partialUpdateUser(id, set, unset), which ImManager calls to pass on the user's language.
// A disconnect (ImManager.logout) or a new client built in its place drops the connection, the user and its state.
package io.getstream.chat.android.client

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.getstream.chat.android.client.api.models.QueryChannelsRequest
import io.getstream.chat.android.client.channel.ChannelClient
import io.getstream.chat.android.client.api2.model.requests.QueryChannelRequest
import io.getstream.chat.android.client.events.ChatEvent
import io.getstream.chat.android.client.events.ConnectedEvent
import io.getstream.chat.android.client.events.ConnectingEvent
import io.getstream.chat.android.client.events.DisconnectedEvent
import io.getstream.chat.android.client.events.EventType
import io.getstream.chat.android.client.events.HasOwnUser
import io.getstream.chat.android.client.events.NotificationMessageNewEvent
import io.getstream.chat.android.client.setup.state.ClientState
import io.getstream.chat.android.client.setup.state.InitializationState
import io.getstream.chat.android.client.utils.observable.Disposable
import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.ConnectionState
import io.getstream.chat.android.models.Device
import io.getstream.chat.android.models.FilterObject
import io.getstream.chat.android.models.Filters
import io.getstream.chat.android.models.Member
import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.PushMessage
import io.getstream.chat.android.models.Reaction
import io.getstream.chat.android.models.User
import io.getstream.chat.android.models.querysort.QuerySorter
import io.getstream.result.call.Call
import io.getstream.result.call.LambdaCall
import java.util.Date
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

fun interface ChatEventListener<EventT : ChatEvent> {
    fun onEvent(event: EventT)
}

fun interface TokenProvider {
    fun loadToken(): String
}

data class ConnectionData(val user: User, val connectionId: String)

class ChatClient private constructor(
    val apiKey: String,
    val appContext: Context,
    val backend: ChatBackend
) {
    val clientState = ClientState()

    private val main = Handler(Looper.getMainLooper())
    private val subscriptions = CopyOnWriteArrayList<Subscription>()
    private var backendSubscription: (() -> Unit)? = null

    private inner class Subscription(
        val types: List<Class<out ChatEvent>>,
        val listener: ChatEventListener<ChatEvent>
    ) : Disposable {
        override var isDisposed = false
            private set

        override fun dispose() {
            isDisposed = true
            subscriptions.remove(this)
        }

        fun deliver(event: ChatEvent) {
            if (!isDisposed && (types.isEmpty() || types.any { it.isInstance(event) })) listener.onEvent(event)
        }
    }

    private fun me(): String = clientState.user.value?.id
        ?: throw IllegalStateException("ChatClient has no connected user")

    private fun <T : Any> call(block: () -> T): Call<T> = LambdaCall(block)

    private fun dispatch(event: ChatEvent) {
        if (event is HasOwnUser) clientState.userFlow.value = event.me
        main.post { subscriptions.forEach { it.deliver(event) } }
    }

    // Connection

    fun connectUser(user: User, token: String?): Call<ConnectionData> = call {
        // A second connectUser replaces the user and its event subscription without complaint,
        // where the SDK refuses to connect while a user is already set.
        clientState.initializationFlow.value = InitializationState.INITIALIZING
        clientState.connectionFlow.value = ConnectionState.Connecting
        dispatch(ConnectingEvent(EventType.CONNECTION_CONNECTING, Date(), null))
        backend.connect(user.id, token)
        val stored = backend.upsertUser(user)
        backendSubscription?.invoke()
        backendSubscription = backend.subscribe { event, recipients ->
            val id = clientState.user.value?.id
            if (id != null && (recipients == null || id in recipients)) dispatch(event)
        }
        backend.setOnline(stored.id, true)
        val me = backend.getUser(stored.id) ?: stored
        clientState.userFlow.value = me
        clientState.connectionFlow.value = ConnectionState.Connected
        clientState.initializationFlow.value = InitializationState.COMPLETE
        val data = ConnectionData(me, UUID.randomUUID().toString())
        dispatch(ConnectedEvent(EventType.HEALTH_CHECK, Date(), null, me, data.connectionId))
        data
    }

    fun connectUser(user: User, tokenProvider: TokenProvider): Call<ConnectionData> =
        connectUser(user, tokenProvider.loadToken())

    /** Drops the connection and the user here first; the server is told when it can still be reached. */
    fun disconnect(flushPersistence: Boolean): Call<Unit> = call {
        // flushPersistence changes nothing here, as this stub keeps no offline storage; the SDK
        // clears its local data when it is true.
        val id = clientState.user.value?.id
        drop()
        if (id != null) runCatching { backend.setOnline(id, false) }
        dispatch(DisconnectedEvent(EventType.CONNECTION_DISCONNECTED, Date()))
    }

    /** Closes the event connection and forgets the user and the connection state (a disconnect, or a client built in its place). */
    private fun drop() {
        backendSubscription?.invoke()
        backendSubscription = null
        clientState.userFlow.value = null
        clientState.connectionFlow.value = ConnectionState.Offline
        clientState.initializationFlow.value = InitializationState.NOT_INITIALIZED
    }

    fun getCurrentUser(): User? = clientState.user.value

    /**
     * Always null in this stub, where the SDK gives back the token the user was connected with;
     * here the token goes no further than backend.connect.
     */
    fun getCurrentToken(): String? = null

    /** Sets name, image, language or extra fields of a user (here: the connected one). */
    fun partialUpdateUser(id: String, set: Map<String, Any>, unset: List<String> = emptyList()): Call<User> = call {
        val old = backend.getUser(id) ?: throw IllegalArgumentException("User $id does not exist")
        var user = old.copy(extraData = old.extraData + set.filterKeys { it !in setOf("name", "image", "language") } - unset.toSet())
        (set["name"] as? String)?.let { user = user.copy(name = it) }
        (set["image"] as? String)?.let { user = user.copy(image = it) }
        (set["language"] as? String)?.let { user = user.copy(language = it) }
        val stored = backend.upsertUser(user)
        if (clientState.user.value?.id == id) clientState.userFlow.value = stored
        stored
    }

    // Events

    fun subscribe(listener: ChatEventListener<ChatEvent>): Disposable =
        Subscription(emptyList(), listener).also { subscriptions.add(it) }

    fun subscribeFor(vararg eventTypes: Class<out ChatEvent>, listener: ChatEventListener<ChatEvent>): Disposable =
        Subscription(eventTypes.toList(), listener).also { subscriptions.add(it) }

    fun subscribeFor(
        lifecycleOwner: LifecycleOwner,
        vararg eventTypes: Class<out ChatEvent>,
        listener: ChatEventListener<ChatEvent>
    ): Disposable {
        val d = subscribeFor(*eventTypes, listener = listener)
        disposeOnDestroy(lifecycleOwner, d)
        return d
    }

    internal fun disposeOnDestroy(owner: LifecycleOwner, d: Disposable) {
        main.post {
            if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
                d.dispose()
                return@post
            }
            owner.lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        source.lifecycle.removeObserver(this)
                        d.dispose()
                    }
                }
            })
        }
    }

    // Channels

    fun channel(cid: String): ChannelClient {
        val (type, id) = splitCid(cid)
        return ChannelClient(type, id, this)
    }

    fun channel(channelType: String, channelId: String): ChannelClient = ChannelClient(channelType, channelId, this)

    fun queryChannels(request: QueryChannelsRequest): Call<List<Channel>> = call {
        backend.queryChannels(me(), request.filter, request.querySort, request.offset, request.limit, request.messageLimit, request.memberLimit)
    }

    fun queryChannel(channelType: String, channelId: String, request: QueryChannelRequest): Call<Channel> = call {
        backend.getChannel(me(), "$channelType:$channelId", request.messageLimit, request.memberLimit)
            ?: throw IllegalArgumentException("Channel $channelType:$channelId does not exist")
    }

    fun createChannel(channelType: String, channelId: String, memberIds: List<String>, extraData: Map<String, Any>): Call<Channel> =
        call { backend.createChannel(me(), channelType, channelId, memberIds, extraData) }

    fun updateChannelPartial(channelType: String, channelId: String, set: Map<String, Any>, unset: List<String>): Call<Channel> =
        call { backend.updateChannel(me(), "$channelType:$channelId", set, unset) }

    fun deleteChannel(channelType: String, channelId: String): Call<Channel> =
        call { backend.deleteChannel(me(), "$channelType:$channelId") }

    fun truncateChannel(channelType: String, channelId: String): Call<Channel> =
        call { backend.truncateChannel(me(), "$channelType:$channelId") }

    fun addMembers(channelType: String, channelId: String, memberIds: List<String>): Call<Channel> =
        call { backend.addMembers(me(), "$channelType:$channelId", memberIds) }

    fun removeMembers(channelType: String, channelId: String, memberIds: List<String>): Call<Channel> =
        call { backend.removeMembers(me(), "$channelType:$channelId", memberIds) }

    fun queryMembers(
        channelType: String, channelId: String, offset: Int, limit: Int,
        filter: FilterObject = Filters.neutral(), sort: QuerySorter<Member>? = null, members: List<Member> = emptyList()
    ): Call<List<Member>> = call { backend.queryMembers(me(), "$channelType:$channelId", offset, limit, filter, sort, members) }

    fun queryUsers(filter: FilterObject, offset: Int = 0, limit: Int = 30): Call<List<User>> =
        call { backend.queryUsers(filter, offset, limit) }

    fun markRead(channelType: String, channelId: String): Call<Unit> = call { backend.markRead(me(), "$channelType:$channelId") }

    fun markAllRead(): Call<Unit> = call { backend.markAllRead(me()) }

    fun muteChannel(channelType: String, channelId: String, expiration: Int? = null): Call<Unit> =
        call { backend.muteChannel(me(), "$channelType:$channelId", expiration?.toLong()) }

    fun unmuteChannel(channelType: String, channelId: String): Call<Unit> =
        call { backend.unmuteChannel(me(), "$channelType:$channelId") }

    fun muteUser(userId: String): Call<Unit> = call { backend.muteUser(me(), userId) }

    fun unmuteUser(userId: String): Call<Unit> = call { backend.unmuteUser(me(), userId) }

    fun hideChannel(channelType: String, channelId: String, clearHistory: Boolean = false): Call<Unit> =
        call { backend.hideChannel(me(), "$channelType:$channelId", clearHistory) }

    fun showChannel(channelType: String, channelId: String): Call<Unit> =
        call { backend.showChannel(me(), "$channelType:$channelId") }

    /** Channels the user is typing in: one start each, ended by stopTyping or by the message sent there. */
    private val typingIn = java.util.Collections.synchronizedSet(HashSet<String>())

    fun keystroke(channelType: String, channelId: String, parentId: String? = null): Call<Unit> =
        call { if (typingIn.add("$channelType:$channelId")) backend.typing(me(), "$channelType:$channelId", parentId, true) }

    fun stopTyping(channelType: String, channelId: String, parentId: String? = null): Call<Unit> =
        call { typingIn.remove("$channelType:$channelId"); backend.typing(me(), "$channelType:$channelId", parentId, false) }

    fun sendEvent(eventType: String, channelType: String, channelId: String, extraData: Map<Any, Any> = emptyMap()): Call<ChatEvent> =
        call { backend.sendEvent(me(), "$channelType:$channelId", eventType, extraData) }

    // Messages and reactions

    fun sendMessage(channelType: String, channelId: String, message: Message, isRetrying: Boolean = false): Call<Message> =
        call {
            // isRetrying changes nothing here, while the SDK uses it to resend a message it
            // already holds.
            backend.sendMessage(me(), "$channelType:$channelId", message).also {
                if (typingIn.remove("$channelType:$channelId")) backend.typing(me(), "$channelType:$channelId", null, false)
            }
        }

    fun updateMessage(message: Message): Call<Message> = call { backend.updateMessage(me(), message) }

    fun partialUpdateMessage(messageId: String, set: Map<String, Any> = emptyMap(), unset: List<String> = emptyList()): Call<Message> =
        call { backend.partialUpdateMessage(me(), messageId, set, unset) }

    fun deleteMessage(messageId: String, hard: Boolean = false): Call<Message> = call { backend.deleteMessage(me(), messageId, hard) }

    fun getMessage(messageId: String): Call<Message> = call { backend.getMessage(me(), messageId) }

    /** The message with its text in [language], when the server has that translation. */
    fun translate(messageId: String, language: String): Call<Message> = call {
        // Unlike the SDK, which asks the server to translate the message, this stub translates
        // nothing: the call fails unless the stored message's i18n map already has a
        // "<language>_text" entry.
        val message = backend.getMessage(me(), messageId)
        require(message.i18n.containsKey("${language}_text")) { "no translation into $language" }
        message
    }

    fun getReplies(messageId: String, limit: Int): Call<List<Message>> = call { backend.getReplies(me(), messageId, limit) }

    fun pinMessage(message: Message): Call<Message> = partialUpdateMessage(message.id, mapOf("pinned" to true))

    fun unpinMessage(message: Message): Call<Message> = partialUpdateMessage(message.id, mapOf("pinned" to false))

    fun flagMessage(messageId: String, reason: String?, customData: Map<String, String>): Call<Flag> =
        call { backend.flagMessage(me(), messageId, reason, customData) }

    /**
     * cid is ignored here, as it is in deleteReaction below, while the SDK uses it for the
     * channel's local state.
     */
    fun sendReaction(reaction: Reaction, enforceUnique: Boolean, cid: String? = null): Call<Reaction> =
        call { backend.sendReaction(me(), reaction, enforceUnique) }

    fun sendReaction(messageId: String, reactionType: String, enforceUnique: Boolean = false): Call<Reaction> =
        sendReaction(Reaction(messageId = messageId, type = reactionType), enforceUnique)

    fun deleteReaction(messageId: String, reactionType: String, cid: String? = null): Call<Message> =
        call { backend.deleteReaction(me(), messageId, reactionType) }

    // Devices

    fun addDevice(device: Device): Call<Unit> = call { backend.addDevice(me(), device) }

    fun deleteDevice(device: Device): Call<Unit> = call { backend.deleteDevice(me(), device) }

    fun getDevices(): Call<List<Device>> = call { backend.getDevices(me()) }

    class Builder(private val apiKey: String, private val appContext: Context) {
        private var backend: ChatBackend? = null

        /** The chat server to talk to (a RemoteChatBackend); without it the client keeps its data in memory. */
        fun baseUrl(value: String): Builder = apply { this.backend = RemoteChatBackend(value) }

        /** Where the client keeps its data; in memory when not given. */
        fun backend(backend: ChatBackend): Builder = apply { this.backend = backend }

        fun build(): ChatClient {
            val client = ChatClient(apiKey, appContext.applicationContext ?: appContext, backend ?: InMemoryChatBackend())
            client.clientState.initializationFlow.value = InitializationState.NOT_INITIALIZED
            // The client built before (another server, or an earlier start of the app) keeps no connection.
            instance?.drop()
            instance = client
            return client
        }
    }

    companion object {
        @Volatile
        private var instance: ChatClient? = null

        @JvmStatic
        val isInitialized: Boolean get() = instance != null

        @JvmStatic
        fun instance(): ChatClient = instance
            ?: throw IllegalStateException("ChatClient.Builder::build() must be called before obtaining ChatClient instance")

        /**
         * A push about a message: when a user is connected and the message is known, its channel's
         * subscribers get a NotificationMessageNewEvent.
         */
        @JvmStatic
        fun handlePushMessage(pushMessage: PushMessage) {
            // Only the event is sent: unlike the SDK, whose push handling can show a system
            // notification, this stub shows none.
            val client = instance ?: return
            val me = client.clientState.user.value?.id ?: return
            val cid = "${pushMessage.channelType}:${pushMessage.channelId}"
            val message = runCatching { client.backend.getMessage(me, pushMessage.messageId) }.getOrNull() ?: return
            val channel = client.backend.getChannel(me, cid, 1, 0) ?: return
            client.dispatch(
                NotificationMessageNewEvent(
                    EventType.NOTIFICATION_MESSAGE_NEW, Date(), null, cid, channel.type, channel.id, channel, message
                )
            )
        }

        internal fun splitCid(cid: String): Pair<String, String> {
            val i = cid.indexOf(':')
            require(i > 0 && i < cid.length - 1) { "cid must be type:id, was $cid" }
            return cid.substring(0, i) to cid.substring(i + 1)
        }
    }
}
