/*
 * Loads online users page by page for a source and source id, keeping the cursor, an end flag and
 * the user list between calls. Each loadUsers call emits loading and fetches one page with the
 * stored cursor. It fills the header from the first page only, then appends that page's users and
 * publishes the whole list through state. Once a response has no next cursor, later calls emit the
 * no-more state without fetching.
 */
package pdb.app.profilebase.onlines

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import pdb.app.base.ui.PagingState
import pdb.app.base.ui.loadingState
import pdb.app.base.ui.noMoreState
import pdb.app.base.ui.successState
import pdb.app.repo.user.User
import unnamed.ApiProvider
import unnamed.OnlineUserApi
import unnamed.ChangeTracker
import unnamed.UserRepository
import unnamed.OnlineSource
import unnamed.empty
import unnamed.handleError
import unnamed.withValue

class OnlineUsersDetailViewModel : HappyBubbleViewModel() {

    /**
     * Built from the first page's response, and any of its fields may be null.
     */
    data class HeaderInfo(
        val chatSource: String?,
        val coverUrl: String?,
        val title: String?,
        val subTitle: String?,
        val desc: String?,
        val descLink: String?,
        val footer: String?,
    )

    data class UiState(
        val users: ChangeTracker<List<User>> = ChangeTracker.createEmptyState(),
        val headerInfo: ChangeTracker<HeaderInfo> = ChangeTracker.createEmptyState(),
    )

    private val mutableState = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = mutableState

    /**
     * This is null before the first page, and a null or empty value is treated as the first
     * request.
     */
    private var nextCursor: String? = null
    private var endReached: Boolean = false
    /**
     * Holds the users from every page loaded so far, and state receives a toList copy of it.
     */
    private val users = mutableListOf<User>()
    val events = UserRepository()

    fun loadUsers(source: OnlineSource, sourceId: String): Flow<PagingState> = flow {
        if (endReached) {
            emit(PagingState.Companion.noMoreState(users))
            return@flow
        }
        emit(PagingState.Companion.loadingState())

        val api = ApiProvider.provideCompatibilityOkhttp3().create(OnlineUserApi::class.java)

        val result = api.fetchUsers(source.key, sourceId, nextCursor)
        result.error.handleError(false)

        // The header is only filled from the first page.
        if (nextCursor.isNullOrEmpty()) {
            updateState {
                uiState ->
                uiState.copy(
                    headerInfo = uiState.headerInfo.withValue(
                        result.data.let {
                            HeaderInfo(
                                chatSource = it.chatSource,
                                coverUrl = it.backgroundImage?.picURL,
                                title = it.title,
                                subTitle = it.subTitle,
                                desc = it.description?.content,
                                descLink = it.description?.targetLink,
                                footer = it.footer,
                            )
                        }
                    )
                )
            }
        }

        // This must run after the header check, which reads the old cursor. A response without a
        // non-empty next cursor sets endReached, so the next call returns at the top.
        nextCursor = result.data.cursor?.nextCursor
        endReached = nextCursor.isNullOrEmpty()

        // This shadows the users field, which is why the line below uses the qualified reference.
        // A null user list from the response counts as empty.
        val users = result.data.users.orEmpty()
        this@OnlineUsersDetailViewModel.users.addAll(users)

        updateState { uiState ->
            uiState.copy(users = uiState.users.withValue(this@OnlineUsersDetailViewModel.users.toList()))
        }

        // Emits only this page's users, while state carries the full accumulated list.
        emit(PagingState.successState(users))
    }

    private fun updateState(update: (UiState) -> UiState) {
        mutableState.value = update(mutableState.value)
    }
}
