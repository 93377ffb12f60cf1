// Stand-in for the Stream Chat SDK's state extensions (io.getstream.chat.android.state.extensions;
// the SDK is not served): live channel, channel-list and global state for a ChatClient. Each state
// reloads from the client's backend when an event about it arrives.
package io.getstream.chat.android.state.extensions

import io.getstream.chat.android.client.ChatClient
import io.getstream.chat.android.client.api.models.QueryChannelsRequest
import io.getstream.chat.android.client.channel.state.ChannelState
import io.getstream.chat.android.client.events.ChatEvent
import io.getstream.chat.android.client.events.CidEvent
import io.getstream.chat.android.client.events.HasOwnUser
import io.getstream.chat.android.client.events.TypingStartEvent
import io.getstream.chat.android.client.events.TypingStopEvent
import io.getstream.chat.android.client.utils.observable.Disposable
import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.ChannelData
import io.getstream.chat.android.models.ChannelMute
import io.getstream.chat.android.models.ChannelUserRead
import io.getstream.chat.android.models.Config
import io.getstream.chat.android.models.FilterObject
import io.getstream.chat.android.models.Member
import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.Mute
import io.getstream.chat.android.models.TypingEvent
import io.getstream.chat.android.models.User
import io.getstream.chat.android.models.querysort.QuerySorter
import io.getstream.chat.android.state.plugin.state.global.GlobalState
import io.getstream.chat.android.state.plugin.state.querychannels.QueryChannelsState
import io.getstream.result.call.Call
import io.getstream.result.call.LambdaCall
import java.util.WeakHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Keeps one live state per channel and one global state per client in a weak registry, fed by a
 * single client subscription. Each event updates typing in memory. Any event for the channel, or
 * any event carrying the own user, then makes the state reload everything from client.backend
 * rather than apply the event. Channel-list states subscribe on their own, reload on every event
 * and drop the subscription when their scope ends. A state appears in the returned flow only after
 * its first enqueued reload completes.
 */
private class LiveChannelState(
    private val client: ChatClient,
    override val channelType: String,
    override val channelId: String,
    var messageLimit: Int
) : ChannelState {
    override val cid = "$channelType:$channelId"
    private var channel = Channel(id = channelId, type = channelType)
    private val typingUsers = LinkedHashMap<String, User>()

    override val channelData = MutableStateFlow(ChannelData(channel, emptySet()))
    override val messages = MutableStateFlow<List<Message>>(emptyList())
    override val members = MutableStateFlow<List<Member>>(emptyList())
    override val membersCount = MutableStateFlow(0)
    override val watchers = MutableStateFlow<List<User>>(emptyList())
    override val watcherCount = MutableStateFlow(0)
    override val reads = MutableStateFlow<List<ChannelUserRead>>(emptyList())
    override val read = MutableStateFlow<ChannelUserRead?>(null)
    override val unreadCount = MutableStateFlow(0)
    override val typing = MutableStateFlow(TypingEvent(channelId, emptyList()))
    override val loading = MutableStateFlow(true)
    override val loadingOlderMessages = MutableStateFlow(false)
    override val endOfOlderMessages = MutableStateFlow(false)
    override val channelConfig = MutableStateFlow(Config())
    override val muted = MutableStateFlow(false)
    override val hidden = MutableStateFlow(false)

    fun reload() {
        val me = client.getCurrentUser()?.id ?: return
        val c = client.backend.getChannel(me, cid, messageLimit, Int.MAX_VALUE) ?: run {
            loading.value = false
            return
        }
        channel = c
        channelData.value = ChannelData(c, c.ownCapabilities)
        messages.value = c.messages
        members.value = c.members
        membersCount.value = c.memberCount
        watchers.value = c.watchers
        watcherCount.value = c.watcherCount
        reads.value = c.read
        read.value = c.read.firstOrNull { it.user.id == me }
        unreadCount.value = c.unreadCount
        channelConfig.value = c.config
        muted.value = client.backend.getUser(me)?.channelMutes?.any { it.channel.cid == cid } == true
        hidden.value = c.hidden == true
        // Fewer messages than the limit means the start of the channel was reached.
        // loadOlderMessages grows messageLimit and reloads, so 30 loaded plus 30 more asks for 60.
        endOfOlderMessages.value = c.messages.size < messageLimit
        loading.value = false
    }

    fun onEvent(event: ChatEvent) {
        when (event) {
            is TypingStartEvent -> if (event.cid == cid && event.parentId == null) typingUsers[event.user.id] = event.user
            is TypingStopEvent -> if (event.cid == cid) typingUsers.remove(event.user.id)
            else -> {}
        }
        typing.value = TypingEvent(channelId, typingUsers.values.toList())
        if ((event is CidEvent && event.cid == cid) || event is HasOwnUser) reload()
    }

    override fun toChannel(): Channel = channel.copy(messages = messages.value, members = members.value)
}

private class LiveQueryChannelsState(
    private val client: ChatClient,
    private val request: QueryChannelsRequest
) : QueryChannelsState {
    override val filter: FilterObject get() = request.filter
    override val sort: QuerySorter<Channel> get() = request.querySort
    override val channels = MutableStateFlow<List<Channel>?>(null)
    override val loading = MutableStateFlow(true)
    override val loadingMore = MutableStateFlow(false)
    override val endOfChannels = MutableStateFlow(false)
    override val nextPageRequest = MutableStateFlow<QueryChannelsRequest?>(null)
    var limit = request.limit

    fun reload() {
        val me = client.getCurrentUser()?.id ?: return
        val list = client.backend.queryChannels(me, request.filter, request.querySort, request.offset, limit, request.messageLimit, request.memberLimit)
        channels.value = list
        endOfChannels.value = list.size < limit
        // The next page starts after this one, so offset 0 with 20 channels returned gives offset
        // 20. A short page ends paging and clears the next request.
        nextPageRequest.value = if (endOfChannels.value) null else request.copy(offset = request.offset + list.size)
        loading.value = false
        loadingMore.value = false
    }
}

private class LiveGlobalState(private val client: ChatClient) : GlobalState {
    override val totalUnreadCount = MutableStateFlow(0)
    override val channelUnreadCount = MutableStateFlow(0)
    override val muted = MutableStateFlow<List<Mute>>(emptyList())
    override val channelMutes = MutableStateFlow<List<ChannelMute>>(emptyList())
    override val typingChannels = MutableStateFlow<Map<String, TypingEvent>>(emptyMap())
    private val typing = HashMap<String, LinkedHashMap<String, User>>()

    fun onEvent(event: ChatEvent?) {
        if (event is TypingStartEvent) typing.getOrPut(event.cid) { LinkedHashMap() }[event.user.id] = event.user
        if (event is TypingStopEvent) typing[event.cid]?.remove(event.user.id)
        typingChannels.value = typing.filterValues { it.isNotEmpty() }.mapValues { (cid, users) -> TypingEvent(cid.substringAfter(':'), users.values.toList()) }
        val me = client.getCurrentUser()?.id?.let { client.backend.getUser(it) } ?: return
        totalUnreadCount.value = me.totalUnreadCount
        channelUnreadCount.value = me.unreadChannels
        muted.value = me.mutes
        channelMutes.value = me.channelMutes
    }
}

private class ClientStates(val client: ChatClient) {
    val channels = HashMap<String, LiveChannelState>()
    val global = LiveGlobalState(client)
    val subscription: Disposable = client.subscribe { event ->
        channels.values.forEach { it.onEvent(event) }
        global.onEvent(event)
    }
}

private val registry = WeakHashMap<ChatClient, ClientStates>()

private fun ChatClient.states(): ClientStates = synchronized(registry) { registry.getOrPut(this) { ClientStates(this) } }

private fun CoroutineScope.onEnd(action: () -> Unit) {
    coroutineContext[Job]?.invokeOnCompletion { action() }
}

/** The live state of channel [cid], loading up to [messageLimit] messages. */
fun ChatClient.watchChannelAsState(cid: String, messageLimit: Int, coroutineScope: CoroutineScope): StateFlow<ChannelState?> {
    val states = states()
    val (type, id) = cid.substringBefore(':') to cid.substringAfter(':')
    val state = states.channels.getOrPut(cid) { LiveChannelState(this, type, id, messageLimit) }
    // The shared state keeps the largest limit any caller asked for. coroutineScope is not used,
    // so the state lives as long as the client does.
    if (messageLimit > state.messageLimit) state.messageLimit = messageLimit
    val flow = MutableStateFlow<ChannelState?>(null)
    LambdaCall { state.reload() }.enqueue { flow.value = state }
    return flow
}

/** The live result of [request]. */
fun ChatClient.queryChannelsAsState(request: QueryChannelsRequest, coroutineScope: CoroutineScope): StateFlow<QueryChannelsState?> {
    val state = LiveQueryChannelsState(this, request)
    val flow = MutableStateFlow<QueryChannelsState?>(null)
    val d = subscribe { state.reload() }
    coroutineScope.onEnd { d.dispose() }
    LambdaCall { state.reload() }.enqueue { flow.value = state }
    return flow
}

/** Unread counts, mutes and typing across channels. */
val ChatClient.globalState: GlobalState
    get() = states().global.also { it.onEvent(null) }

/** Loads [messageLimit] more older messages into channel [cid]'s state. */
fun ChatClient.loadOlderMessages(cid: String, messageLimit: Int): Call<Channel> {
    val state = states().channels[cid]
    return LambdaCall {
        if (state != null) {
            state.loadingOlderMessages.value = true
            state.messageLimit += messageLimit
            state.reload()
            state.loadingOlderMessages.value = false
            state.toChannel()
        } else {
            val me = getCurrentUser()?.id ?: throw IllegalStateException("No connected user")
            backend.getChannel(me, cid, messageLimit, Int.MAX_VALUE) ?: throw IllegalArgumentException("Channel $cid does not exist")
        }
    }
}
