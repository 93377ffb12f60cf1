/*
 * Keeps a paged channel list in sync with a live channel query from the chat client and hands each
 * new list to a callback. observeLifecycle starts collectors tied to a lifecycle owner. One marks
 * each channel as muted or not, filters the list, stores it and calls onChanged. Others follow the
 * next-page request, the end-of-list flag and the loading flag, and these drive loadState and the
 * completion callback. refresh and loadChannels issue the stored request, but only once a request
 * exists and the client is connected; otherwise they set a pending flag that a later collector
 * acts on.
 */
package unnamed

import io.getstream.result.Result as CallResult
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import io.getstream.chat.android.client.ChatClient
import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.ConnectionState
import io.getstream.chat.android.models.FilterObject
import io.getstream.chat.android.models.querysort.QuerySortByField
import io.getstream.chat.android.models.querysort.QuerySorter
import io.getstream.chat.android.client.api.models.QueryChannelsRequest
import io.getstream.chat.android.state.extensions.globalState
import io.getstream.chat.android.state.extensions.queryChannelsAsState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdb.app.common.UserContext

class ChannelListLoader(
    private val chatClient: ChatClient,
    filter: FilterObject,
    private val userContext: UserContext,
    private val initialPageSize: Int = 2,
    private val channelsFilter: suspend (channel: Channel) -> Boolean = { true },
    private val onChanged: suspend (List<Channel>) -> Unit,
) {

    companion object {
        /**
         * Newest channels come first, ordered by the "last_updated" field in descending order.
         */
        private val DEFAULT_SORT: QuerySorter<Channel> = QuerySortByField.descByName("last_updated")
    }

    private val channels = mutableListOf<Channel>()
    private val mutableLoadState = MutableLiveData<LoadState>(LoadState.NONE)
    val loadState: LiveData<LoadState> get() = mutableLoadState
    // The live query lasts as long as the loader; observeLifecycle ends it with its owner.
    private val scope = MainScope()
    // The first query asks for 10 channels, with initialPageSize messages and 2 members per
    // channel. Its state may still be null, so each reader uses filterNotNull.
    private val channelsState = chatClient.queryChannelsAsState(
        QueryChannelsRequest(
            filter = filter,
            limit = 10,
            querySort = DEFAULT_SORT,
            messageLimit = initialPageSize,
            memberLimit = 2
        ),
        scope
    )

    val channelItems: List<Channel> get() = channels

    // This reports the last endOfChannels value collected in observeLifecycle. While it is true,
    // both refresh and loadChannels return at once.
    val isLoading: Boolean get() = loading
    // This goes up by one for each successful query. The next-page collector compares it with
    // pageLimit.
    private var loadedPageCount = 0

    var onCompleteCallback: (() -> Unit)? = null
    var onRetryCallback: (() -> Unit)? = null

    // This holds the latest nextPageRequest from the channel state and stays null until the first
    // one arrives.
    private var request: QueryChannelsRequest? = null
    private var loading = false
    private var pendingReconnect = false
    private val pageLimit = 10

    var afterLoadAction: (suspend () -> Unit)? = null

    private var pendingRefresh: Boolean = false

    // Clearing requestInFlight first lets refresh send again after either outcome.
    private fun handleQueryResult(result: CallResult<List<Channel>>) {
        requestInFlight = false
        when (result) {
            is CallResult.Failure -> onRetryCallback?.invoke()
            is CallResult.Success -> loadedPageCount++
        }
    }

    private var requestInFlight = false

    // Builds a new ordered map, so the channel's own extraData is not changed. If the key already
    // exists, its value is replaced in the same position.
    private fun copyWithEntry(map: Map<String, Any>, key: String, value: Any): Map<String, Any> =
        LinkedHashMap<String, Any>().apply {
            putAll(map)
            put(key, value)
        }

    fun observeLifecycle(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycleScope.launch {
            chatClient.clientState.connectionState.collectLatest {
                if (it == ConnectionState.Connected && pendingReconnect) {
                    pendingReconnect = false
                    refresh()
                }
            }
        }
        lifecycleOwner.lifecycleScope.launch {
            // combine emits only after all three sources have emitted once. The user info is not
            // used, but no list is published until it is available.
            combine(
                ImManager.clientFlow.flatMapLatest { it.globalState.channelMutes },
                channelsState.filterNotNull().flatMapLatest { it.channels },
                userContext.ensureUserInfo()
            ) { mutes, channelList, userInfo ->
                Triple(mutes, channelList, userInfo)
            }.onEach { (mutes, channelList, _) ->
                if (channelList == null) return@onEach
                val start = System.currentTimeMillis()

                val list = run {
                    withContext(Dispatchers.Default) {
                        // Marks each channel in its extra data as muted or not
                        mutes.map { it.channel.cid }.toSet().run {
                            // Marking happens before channelsFilter runs, so the filter can read
                            // the mutedChannel flag.
                            channelList.map {
                                it.copy(extraData = copyWithEntry(it.extraData, "mutedChannel", contains(it.cid)))
                            }
                        }.filter { channelsFilter(it) }
                    }
                }
                // The list is refilled in place, so channelItems keeps returning the same list
                // object.
                channels.clear()
                channels.addAll(list)
                onChanged(list)
                afterLoadAction?.invoke()
                (System.currentTimeMillis() - start).let {
                    Logger3.debug("ChannelListLoader") { "Loader changed cost $it" }
                }
            }.logErrors().collect()
        }

        lifecycleOwner.lifecycleScope.launch {
            channelsState.filterNotNull()
                .flatMapLatest { it.nextPageRequest }.filterNotNull()
                .collectLatest {
                    request = it
                    if (!pendingRefresh) {
                        val size = channelsState.value?.channels?.value?.size ?: 0
                        // Example: after 2 loaded pages the threshold is 20. A state holding 15
                        // channels triggers a refresh, and one holding 20 does not. With 0 pages
                        // nothing happens.
                        if (size < loadedPageCount * pageLimit) {
                            pendingRefresh = false
                            refresh()
                        }
                    } else {
                        // A refresh was asked for before any request existed, so it runs now.
                        pendingRefresh = false
                        refresh()
                    }
                }
        }
        lifecycleOwner.lifecycleScope.launch {
            channelsState.filterNotNull().flatMapLatest { it.endOfChannels }.collectLatest {
                loading = it
                if (it) {
                    onCompleteCallback?.invoke()
                    // LoadState becomes EMPTY only when the list has ended and nothing was loaded.
                    if (channels.isEmpty()) {
                        mutableLoadState.value = LoadState.EMPTY
                    }
                }
            }
        }
        lifecycleOwner.lifecycleScope.launch {
            channelsState.filterNotNull().flatMapLatest { it.loading }.collectLatest {
                // LOADING wins while a query runs. Otherwise the state shows whether any channels
                // are stored.
                mutableLoadState.value = when {
                    it -> LoadState.LOADING
                    channels.isEmpty() -> LoadState.EMPTY
                    else -> LoadState.NONE
                }
            }
        }
        lifecycleOwner.lifecycle.doOnDestroy {
            scope.cancel()
            // Dropping the callbacks releases the owner's listeners once it is destroyed.
            onRetryCallback = null
            onCompleteCallback = null
        }
    }

    // This suspending version waits for the query to finish. Unlike refresh, it does not check or
    // set requestInFlight. When the client is offline it waits one second after marking
    // pendingReconnect.
    suspend fun loadChannels() {
        if (loading) return
        if (request == null) {
            pendingRefresh = true
            return
        }
        if (chatClient.clientState.connectionState.value != ConnectionState.Connected) {
            pendingReconnect = true
            delay(1000)
            return
        }
        withContext(Dispatchers.IO) {
            val result = chatClient.queryChannels(request!!).await()
            if (result is CallResult.Failure) {
                withContext(Dispatchers.Main) {
                    onRetryCallback?.invoke()
                }
            } else {
                withContext(Dispatchers.Main) {
                    // The count is updated on the main thread, where the lifecycleScope collectors
                    // also read it.
                    loadedPageCount++
                }
            }
        }
    }

    // This version does not suspend. The result comes back through handleQueryResult.
    fun refresh() {
        if (loading) return
        val req = request ?: run {
            pendingRefresh = true
            return
        }
        if (chatClient.clientState.connectionState.value != ConnectionState.Connected) {
            pendingReconnect = true
            return
        }
        // Only one enqueued query from refresh can be outstanding at a time, until
        // handleQueryResult clears the flag.
        if (requestInFlight) return
        requestInFlight = true
        chatClient.queryChannels(req).enqueue(::handleQueryResult)
    }
}
