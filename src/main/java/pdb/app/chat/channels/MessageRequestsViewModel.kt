package pdb.app.chat.channels

import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import pdb.app.base.ui.PagingState
import pdb.app.inbox.InboxChatsViewModel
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
        val me = ImManager.clientFlow.first().getCurrentUser()?.id
        val channels = runCatching { InboxChatsViewModel.query(offset, PAGE) }.getOrNull()
        if (channels == null) {
            emit(PagingState(null, LoadState.ERROR))
            return@flow
        }
        offset += channels.size
        noMore = channels.size < PAGE
        val page = channels.filter { it.extraData["chatType"] == "request" && it.createdBy.id != me }.map { ChatListItem.ChatChannel(it) }
        val items = requests.value.items + page
        requests.value = HomeChatsTabState(items, LoadState.fromOffset(items.size, noMore))
        // The fragment lists channelsState itself; the page state only drives the footer.
        emit(PagingState(null, LoadState.fromOffset(items.size, noMore)))
    }

    private companion object {
        const val PAGE = 20
    }
}
