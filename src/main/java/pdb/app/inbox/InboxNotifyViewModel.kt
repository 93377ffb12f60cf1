/*
 * Keeps a paged, in-memory list of the signed-in user's inbox items and publishes a copy through a
 * state flow after each change. loadMoreAllInbox fetches the next page with the saved cursor. It
 * replaces the list on the first page, appends later pages, and emits paging states for loading,
 * error, success or end. Deletion and award thanking call the server first and only then update
 * the local list. reset clears the cursor, the end flag and the list so the next load starts from
 * the first page, but it does not publish an empty list.
 */
package pdb.app.inbox

import androidx.lifecycle.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import pdb.app.base.ui.PagingState
import pdb.app.base.ui.errorState
import pdb.app.base.ui.loadingState
import pdb.app.common.UserViewModel
import pdb.app.repo.inbox.InboxMessage
import pdb.app.repo.inbox.InboxSource
import unnamed.ApiProvider
import unnamed.AppLogger
import unnamed.AwardApi
import unnamed.InboxApi
import unnamed.InboxItem
import unnamed.LoadState
import unnamed.handleError
import unnamed.isError
import unnamed.listLoadState

class InboxNotifyViewModel : UserViewModel() {
    /**
     * Once set, loadMoreAllInbox emits NO_MORE with the current list and makes no network call.
     */
    private var noMore = false
    /**
     * Null makes the next load request the first page and clear the list before adding it.
     */
    private var cursor: String? = null
    private val inboxApi by lazy { ApiProvider.instance.retrofit.create(InboxApi::class.java) }

    /**
     * The mutable backing list; only toList copies are pushed to messageState, so collectors never
     * hold this instance.
     */
    private val messages = arrayListOf<InboxItem>()
    private val messageState = MutableStateFlow<List<InboxItem>>(emptyList())
    val messageFlow: StateFlow<List<InboxItem>> = messageState

    fun deleteMessage(id: String, source: InboxSource, index: Int) {
        launch {
            try {
                val r = inboxApi.deleteNotification(userContext.getUserId(), id, source.source)
                // On an API error the local list and the published state stay unchanged.
                if (isError(r.error)) return@launch
                // Matches by id, not by index.
                messages.removeIf { it.getId() == id }
                messageState.value = messages.toList()
            } catch (t: Throwable) {
                AppLogger.instance.error(simpleClassName, throwable = t)
            }
        }
    }

    fun markAwardThanked(id: String) {
        launch {
            withContext(Dispatchers.IO) {
                val r = ApiProvider.instance.retrofit.create(AwardApi::class.java).thankAward(id)
                handleError(r.error)
            }
            // The flag is changed in place, and a copy of messages is published.
            messages.filterIsInstance<InboxMessage>().find { it.getId() == id }?.awardThanked = true
            messageState.value = messages.toList()
        }
    }

    fun loadMoreAllInbox(): Flow<PagingState> = flow {
        if (noMore) {
            emit(PagingState(loadState = listLoadState(messages, LoadState.NO_MORE)))
            return@flow
        }
        emit(PagingState.loadingState())
        val r = inboxApi.getInboxMessages(
            userContext.getUserId(),
            InboxSource.getAll().source,
            cursor
        )
        // An error leaves the cursor and list as they were, so the next call retries the same
        // page.
        if (isError(r.error)) emit(PagingState.errorState())
        else {
            // Missing data throws here, and the catch below turns it into an error state.
            val d = requireNotNull(r.data)
            val nData = d.results
            // once the server reports the end, the flag stays set until reset()
            if (d.cursor.isNoMore) noMore = true
            // With null results the cursor is not advanced and the list is not republished.
            if (nData == null) {
                emit(PagingState(items = null, loadState = listLoadState(messages, LoadState.NO_MORE)))
                return@flow
            }
            nData.forEach(InboxMessage::preParseTarget)
            // a null cursor means this is the first page
            if (cursor == null) messages.clear()
            cursor = d.cursor.nextCursor
            messages.addAll(nData)
            messageState.value = messages.toList()
            if (noMore) {
                emit(PagingState(items = nData, loadState = listLoadState(messages, LoadState.NO_MORE)))
                return@flow
            }
            emit(
                PagingState(
                    items = nData,
                    loadState = listLoadState(messages, LoadState.SUCCESS)
                )
            )
        }
    }.catch { e ->
        emit(PagingState.errorState())
        AppLogger.instance.error(simpleClassName, "loadMoreAllInbox error", e)
    }

    fun reset() {
        noMore = false
        cursor = null
        messages.clear()
    }
}
