package pdb.app.inbox

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.launch
import io.getstream.chat.android.client.ChatClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import pdb.app.base.ui.PagingState
import pdb.app.common.UserViewModel
import pdb.app.repo.inbox.InboxMessage
import pdb.app.repo.inbox.InboxSource
import pdb.app.repo.user.UserItem
import unnamed.ApiProvider
import unnamed.ChannelListLoader
import unnamed.AwardApi
import unnamed.InboxApi
import unnamed.LoadState
import unnamed.channelListFilter

/**
 * Notifications of the inbox pages, one list per page: likes, replies and mentions, system
 * notices, new followers and awards. Each page loads by cursor, keeps what it loaded and can be
 * cleared for a refresh.
 */
class InboxViewModel : UserViewModel() {

    private val inboxApi by lazy { ApiProvider.getRetrofit().create(InboxApi::class.java) }

    /** One inbox page: its source and type, its cursor and what it holds. */
    private inner class Page(private val source: InboxSource, private val type: Int?) {
        val items = MutableStateFlow<List<InboxMessage>>(emptyList())
        private var cursor = ""
        private var noMore = false

        fun clear() {
            cursor = ""
            noMore = false
            items.value = emptyList()
        }

        fun loadMore(): Flow<PagingState> = flow {
            if (noMore) {
                emit(PagingState(loadState = LoadState.NO_MORE))
                return@flow
            }
            emit(PagingState(loadState = LoadState.LOADING))
            val result = inboxApi.getInboxMessages(userContext.getUserId(), source.source, cursor, type)
            val data = result.data
            if (result.error.code.isNotEmpty() || data == null) {
                emit(PagingState(loadState = LoadState.ERROR))
                return@flow
            }
            val page = data.results.orEmpty()
            page.forEach(InboxMessage::preParseTarget)
            cursor = data.cursor.nextCursor
            noMore = data.cursor.isNoMore
            items.value = items.value + page
            emit(PagingState(items = page, loadState = if (noMore) LoadState.NO_MORE else LoadState.SUCCESS))
        }.catch {
            emit(PagingState(loadState = LoadState.ERROR))
        }.flowOn(Dispatchers.IO)

        fun remove(id: String) {
            items.value = items.value.filterNot { it.getId() == id }
        }
    }

    private val likes = Page(InboxSource.getUser(), InboxSource.TYPE_LIKE)
    private val replies = Page(InboxSource.getUser(), InboxSource.TYPE_REPLIES)
    private val system = Page(InboxSource.getSystem(), null)
    private val followers = Page(InboxSource.getUser(), InboxSource.TYPE_FOLLOWER)
    private val awards = Page(InboxSource.getUser(), InboxSource.TYPE_AWARD)
    private val pages = listOf(likes, replies, system, followers, awards)

    private val users = MutableStateFlow<List<UserItem>>(emptyList())

    /** Users of the list sheet the inbox opens (who liked, who replied...). */
    val usersStateFlow: StateFlow<List<UserItem>> = users

    /** Channel watchers of the chat lists; each is dropped when the screen that made it is destroyed. */
    var archivedWatcher: ChannelListLoader? = null
    var unreadWatcher: ChannelListLoader? = null

    /** The watcher of the user's channels with unread messages, made once and bound to [owner]. */
    fun ensureUnreadWatcherFor(owner: LifecycleOwner): ChannelListLoader = unreadWatcher ?: ChannelListLoader(
        chatClient = ChatClient.instance(),
        filter = channelListFilter(userContext.getUserId()),
        userContext = userContext,
        channelsFilter = { it.unreadCount > 0 },
        onChanged = {},
    ).also {
        it.observeLifecycle(owner)
        unreadWatcher = it
    }

    fun setUsers(list: List<*>) {
        users.value = list.filterIsInstance<UserItem>()
    }

    val mutedStateFlow: StateFlow<List<InboxMessage>> = likes.items
    val unreadStateFlow: StateFlow<List<InboxMessage>> = replies.items
    val pendingStateFlow: StateFlow<List<InboxMessage>> = system.items
    val archivedStateFlow: StateFlow<List<InboxMessage>> = followers.items
    val requestStateFlow: StateFlow<List<InboxMessage>> = awards.items

    fun loadMoreMutedChannels(): Flow<PagingState> = likes.loadMore()
    fun loadMoreUnreadChannels(): Flow<PagingState> = replies.loadMore()
    fun loadMorePendingChannels(): Flow<PagingState> = system.loadMore()
    fun loadMoreArchivedChannels(): Flow<PagingState> = followers.loadMore()
    fun loadMoreRequestChannels(): Flow<PagingState> = awards.loadMore()

    fun clearMutedState() = likes.clear()
    fun clearUnreadState() = replies.clear()
    fun clearExpiredState() = system.clear()
    fun clearArchivedState() = followers.clear()
    fun clearRequestState() = awards.clear()

    /** Deletes a notification on the server, then from its page. */
    fun removeChannel(id: String, source: InboxSource, position: Int) {
        launch {
            val result = withContext(Dispatchers.IO) {
                runCatching { inboxApi.deleteNotification(userContext.getUserId(), id, source.source) }.getOrNull()
            } ?: return@launch
            if (result.error.code.isEmpty()) pages.forEach { it.remove(id) }
        }
    }

    /** Thanks the sender of an award; the notification shows as thanked. */
    fun hideChannel(id: String) {
        launch {
            val result = withContext(Dispatchers.IO) {
                runCatching { ApiProvider.getRetrofit().create(AwardApi::class.java).thankAward(id) }.getOrNull()
            } ?: return@launch
            if (result.error.code.isEmpty()) {
                awards.items.value.find { it.getId() == id }?.awardThanked = true
                awards.items.value = awards.items.value.toList()
            }
        }
    }
}
