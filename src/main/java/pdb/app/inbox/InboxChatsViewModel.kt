package pdb.app.inbox

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.launch
import io.getstream.chat.android.client.ChatClient
import io.getstream.chat.android.client.api.models.QueryChannelsRequest
import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.Filters
import io.getstream.chat.android.models.querysort.QuerySortByField
import io.getstream.result.Result
import kotlinx.coroutines.Dispatchers
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import pdb.app.base.ui.PagingState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import pdb.app.chat.channels.BaseChannelViewModel
import pdb.app.chat.channels.ChatListItem
import unnamed.HomeChatsTabState
import unnamed.ImManager
import unnamed.LoadState
import unnamed.isExpireChannel

/**
 * Chat channels of the signed-in user for the chats tab and the inbox chat pages: the friend and
 * group chats, the requests the user sent, and a search over them by name.
 */
class InboxChatsViewModel : BaseChannelViewModel() {

    private val mutableChats = MutableStateFlow(HomeChatsTabState(emptyList()))

    /** The chats tab list, newest first. */
    val chatsState: StateFlow<HomeChatsTabState> = mutableChats

    private val mutableSent = MutableStateFlow(HomeChatsTabState(emptyList()))

    /** Requests the user sent that are not answered yet. */
    val channelsState: StateFlow<HomeChatsTabState> = mutableSent

    private var keyword: String = ""
    private var byMessage = false
    private val searchRequests = MutableStateFlow<Pair<String, Boolean>?>(null)
    private var loadedCount = 0
    private var noMore = false
    private var loadingMore = false

    private suspend fun client(): ChatClient = ImManager.clientFlow.first()

    private fun matches(item: ChatListItem.ChatChannel): Boolean =
        keyword.isEmpty() || item.displayName?.contains(keyword, ignoreCase = true) == true ||
            (byMessage && item.channel.messages.any { it.text.contains(keyword, ignoreCase = true) })

    /** Loads the first page of the chats tab. */
    suspend fun loadChats(): HomeChatsTabState {
        val channels = runCatching { query(0, PAGE) }.getOrElse {
            return mutableChats.value.copy(loadState = LoadState.ERROR)
        }
        val items = channels.filterNot { it.isExpireChannel() }.map { ChatListItem.ChatChannel(it) }.filter(::matches)
        loadedCount = channels.size
        noMore = channels.size < PAGE
        val state = HomeChatsTabState(items, if (items.isEmpty()) LoadState.EMPTY else LoadState.SUCCESS)
        mutableChats.value = state
        return state
    }

    /** Loads the next page of the chats tab. */
    fun loadMore(owner: LifecycleOwner) {
        if (noMore || loadingMore) return
        launch { loadNextPage() }
    }

    private suspend fun loadNextPage(): HomeChatsTabState {
        if (noMore || loadingMore) return mutableChats.value
        loadingMore = true
        try {
            val more = runCatching { query(loadedCount, PAGE) }.getOrNull()
                ?: return mutableChats.value.copy(loadState = LoadState.ERROR)
            noMore = more.size < PAGE
            loadedCount += more.size
            val items = mutableChats.value.items + more.filterNot { it.isExpireChannel() }
                .map { ChatListItem.ChatChannel(it) }.filter(::matches)
            val state = HomeChatsTabState(items, if (noMore) LoadState.NO_MORE else LoadState.SUCCESS)
            mutableChats.value = state
            return state
        } finally {
            loadingMore = false
        }
    }

    /** Reloads the chats, kept to the current search. */
    fun searchChats(owner: LifecycleOwner) {
        launch {
            loadChats()
            loadSentChats()
        }
    }

    fun searchChats(owner: LifecycleOwner, keyword: String) {
        this.keyword = keyword.trim()
        searchChats(owner)
    }

    /**
     * The inbox search: by chat name, or also by message text when [byMessage]. Typed text waits
     * for a pause (see [observeSearchRequests]); [immediately] searches at once.
     */
    fun searchChats(keyword: String, byMessage: Boolean, immediately: Boolean = false) {
        if (!immediately) {
            searchRequests.value = keyword.trim() to byMessage
            return
        }
        this.keyword = keyword.trim()
        this.byMessage = byMessage
        launch { loadChats() }
    }

    /** Runs the typed searches 300 ms after the last keystroke, while [owner] lives. */
    @OptIn(FlowPreview::class)
    fun observeSearchRequests(owner: LifecycleOwner) {
        owner.lifecycleScope.launch {
            searchRequests.filterNotNull().debounce(300).collect { (text, messages) ->
                searchChats(text, messages, true)
            }
        }
    }

    /** The next page of the chats for the inbox list's footer: the first call loads the first page. */
    fun getFriendshipChats(owner: LifecycleOwner): Flow<PagingState> = flow {
        val state = if (loadedCount == 0) loadChats() else {
            loadNextPage()
        }
        emit(PagingState(null, state.loadState))
    }

    fun clearSearch() {
        keyword = ""
        launch { loadChats() }
    }

    /** Request channels the signed-in user created and that wait for an answer. */
    suspend fun loadSentChats(): HomeChatsTabState {
        val me = runCatching { client().getCurrentUser()?.id }.getOrNull()
        val items = runCatching { query(0, PAGE) }.getOrElse { emptyList() }
            .filter { it.extraData["chatType"] == "request" && it.createdBy.id == me }
            .map { ChatListItem.ChatChannel(it) }
        val state = HomeChatsTabState(items, if (items.isEmpty()) LoadState.EMPTY else LoadState.SUCCESS)
        mutableSent.value = state
        return state
    }

    fun getSentState(): StateFlow<HomeChatsTabState> = channelsState

    /** One load of the sent requests into [channelsState], as a page state for a list's load-more. */
    fun getSentChats(owner: LifecycleOwner): Flow<PagingState> = flow { emit(PagingState(null, loadSentChats().loadState)) }

    /** One load of the chats, for callers that wait for it. */
    fun getChatsFlow(owner: LifecycleOwner): Flow<HomeChatsTabState> = flow { emit(loadChats()) }

    fun getSearchChats(owner: LifecycleOwner): Flow<HomeChatsTabState> = flow { emit(loadSentChats()) }

    companion object {
        internal const val PAGE = 30

        /** The signed-in user's messaging channels, newest message first; throws when the query fails. */
        internal suspend fun query(offset: Int, limit: Int): List<Channel> {
            val me = ImManager.clientFlow.first().getCurrentUser()?.id ?: return emptyList()
            val request = QueryChannelsRequest(
                filter = Filters.and(
                    Filters.`in`("members", listOf<Any>(me)),
                    Filters.`in`("type", listOf<Any>("messaging", "livestream")),
                ),
                offset = offset,
                limit = limit,
                querySort = QuerySortByField<Channel>().desc("last_message_at"),
                messageLimit = 1,
                memberLimit = 2,
            )
            return when (val result = withContext(Dispatchers.IO) { ImManager.clientFlow.first().queryChannels(request).await() }) {
                is Result.Success -> result.value
                is Result.Failure -> throw IllegalStateException(result.value.message)
            }
        }
    }
}
