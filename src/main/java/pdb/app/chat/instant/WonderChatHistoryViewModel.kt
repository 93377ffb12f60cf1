package pdb.app.chat.instant

import androidx.lifecycle.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import pdb.app.common.UserViewModel
import pdb.app.im.api.InstantChatMsgBody
import pdb.app.repo.user.User
import unnamed.ApiProvider
import unnamed.InstantChatApi
import unnamed.LoadState
import unnamed.WonderChatHistoryState
import unnamed.handleError
import unnamed.loadStateOf
import unnamed.reportError

/**
 * The users met in instant chats, page by page, and the reconnect overlay: a message sent to one
 * of them from it.
 */
class WonderChatHistoryViewModel : UserViewModel() {

    private val chatApi: InstantChatApi by lazy { ApiProvider.serviceFactory.create(InstantChatApi::class.java) }
    private val state = MutableStateFlow(WonderChatHistoryState())
    private var nextCursor = ""

    fun stateFlow(): StateFlow<WonderChatHistoryState> = state

    /** Loads the next page, unless one is loading or the last one is in. */
    fun loadMore() {
        val current = state.value.loadState
        if (current == LoadState.LOADING || current == LoadState.NO_MORE || current == LoadState.EMPTY) return
        load(first = false)
    }

    /** Loads again from the first page. */
    fun loadFirst() {
        if (state.value.loadState == LoadState.LOADING) return
        load(first = true)
    }

    private fun load(first: Boolean) {
        state.value = state.value.copy(loadState = LoadState.LOADING)
        launch {
            val result = runCatching {
                withContext(Dispatchers.IO) { chatApi.getHistoryUsers(if (first) "" else nextCursor) }
            }.onFailure { reportError(it) }.getOrNull()
            if (result == null || result.error.handleError()) {
                state.value = state.value.copy(loadState = LoadState.ERROR)
                return@launch
            }
            nextCursor = result.data.cursor.nextCursor
            val users = (if (first) emptyList() else state.value.users) + result.data.result.orEmpty()
            state.value = state.value.copy(users = users, loadState = result.loadStateOf(users))
        }
    }

    /** Opens the reconnect overlay for [user]. */
    fun openChat(user: User) {
        state.value = state.value.copy(reconnectUser = user, reconnectState = LoadState.NONE)
    }

    fun closeReconnect() {
        state.value = state.value.copy(reconnectUser = null)
    }

    /** A back press closes an open overlay; true when it did. */
    fun consumeBackPress(): Boolean {
        if (state.value.reconnectUser == null) return false
        closeReconnect()
        return true
    }

    /** Sends [message] to the user of the overlay; the overlay closes once it is sent. */
    fun sendMessage(message: String) {
        val user = state.value.reconnectUser ?: return
        if (message.isBlank() || state.value.reconnectState == LoadState.LOADING) return
        state.value = state.value.copy(reconnectState = LoadState.LOADING)
        launch {
            val result = runCatching {
                withContext(Dispatchers.IO) { chatApi.sendHistoryUserMessage(InstantChatMsgBody(user.id, message)) }
            }.onFailure { reportError(it) }.getOrNull()
            if (result == null || result.error.handleError()) {
                state.value = state.value.copy(reconnectState = LoadState.ERROR)
                return@launch
            }
            state.value = state.value.copy(
                sentIds = state.value.sentIds + user.id,
                reconnectUser = null,
                reconnectState = LoadState.SUCCESS,
            )
        }
    }
}
