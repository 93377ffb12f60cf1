package pdb.app.chat.channels

import androidx.lifecycle.LifecycleOwner
import io.getstream.chat.android.client.api.models.QueryChannelsRequest
import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.Filters
import io.getstream.chat.android.models.querysort.QuerySortByField
import io.getstream.result.Result as CallResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import pdb.app.base.ui.PagingState
import unnamed.HomeChatsTabState
import unnamed.ImManager
import unnamed.LoadState

/** The chat requests other users sent the signed-in user, a page at a time, for the message requests list. */
class MessageRequestsViewModel : BaseChannelViewModel() {

    private val requests = MutableStateFlow(HomeChatsTabState(emptyList()))
    private var offset = 0
    private var noMore = false

    fun channelsState(): StateFlow<HomeChatsTabState> = requests

    /** Loads the next page of requests into [channelsState]. */
    fun loadMore(owner: LifecycleOwner): Flow<PagingState> = flow {
        if (noMore) {
            emit(PagingState(null, LoadState.NO_MORE))
            return@flow
        }
        val client = ImManager.clientFlow.first()
        val me = client.getCurrentUser()?.id
        val request = QueryChannelsRequest(
            filter = Filters.and(
                Filters.`in`("members", listOf<Any>(me.orEmpty())),
                Filters.`in`("type", listOf<Any>("messaging", "livestream")),
            ),
            offset = offset,
            limit = PAGE,
            querySort = QuerySortByField<Channel>().desc("last_message_at"),
            messageLimit = 1,
            memberLimit = 2,
        )
        when (val result = withContext(Dispatchers.IO) { client.queryChannels(request).await() }) {
            is CallResult.Failure -> emit(PagingState(null, LoadState.ERROR))
            is CallResult.Success -> {
                offset += result.value.size
                noMore = result.value.size < PAGE
                val page = result.value.filter { it.extraData["chatType"] == "request" && it.createdBy.id != me }.map { ChatListItem.ChatChannel(it) }
                val items = requests.value.items + page
                requests.value = HomeChatsTabState(items, LoadState.fromOffset(items.size, noMore))
                // The fragment lists channelsState itself; the page state only drives the footer.
                emit(PagingState(null, LoadState.fromOffset(items.size, noMore)))
            }
        }
    }

    private companion object {
        const val PAGE = 20
    }
}
