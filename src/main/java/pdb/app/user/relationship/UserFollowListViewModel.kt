/*
 * A view model that runs a debounced, paged user search, calls follow actions and passes on the
 * repository's event, error and status flows. Queries given to submitSearch go into a replaying
 * shared flow. The pipeline started in onUserIdChanged resets paging on each distinct query,
 * clears results at once for empty text, and fetches the first page after 350 ms.
 * loadFollowListFlow then fetches later pages from the shared query, cursor, noMore and users
 * state, and it emits NONE while no query has been fetched. The UI reads results from uiStateFlow.
 */
package pdb.app.user.relationship

import androidx.lifecycle.launch
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import pdb.app.base.ui.PagingState
import pdb.app.base.ui.noMoreState
import pdb.app.common.UserViewModel
import pdb.app.repo.ai.AIFriendBean
import pdb.app.repo.user.UserItem
import pdb.app.wording.R
import unnamed.ListItem
import unnamed.LoadState
import unnamed.RatePromptHelper
import unnamed.ResultState
import unnamed.SearchQuery
import unnamed.UserRepository
import unnamed.hasError
import unnamed.launchCoroutine
import unnamed.logErrors
import unnamed.handleError
import unnamed.stateWithItems

class UserFollowListViewModel : UserViewModel() {
    private val repository = UserRepository()

    /**
     * noMore, cursor and users hold the paging state of the current query. The search pipeline and
     * loadFollowListFlow share them, and they are reset together whenever a new distinct query
     * arrives.
     */
    private var noMore = false
    private var cursor: String? = null
    private val users = mutableListOf<UserItem>()

    private var query: SearchQuery? = null
    /**
     * A replay of one lets the collector started later in onUserIdChanged still get the last
     * submitted query. On overflow the oldest buffered query is dropped, so an emit never has to
     * suspend.
     */
    private val searchEvents =
        MutableSharedFlow<SearchQuery>(
            replay = 1,
            extraBufferCapacity = 1,
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
        )

    data class UiState(
        val resetSearch: Boolean? = null,
        val searchResults: List<UserItem>? = null,
        val searchState: LoadState? = null,
    )

    val eventsFlow = repository.events()

    val errorsFlow = repository.errors()

    val statusFlow = repository.status()

    private val itemsState = MutableStateFlow(ResultState<List<AIFriendBean>>())

    @Suppress("unused")
    val itemsFlow: StateFlow<ResultState<List<AIFriendBean>>> = itemsState

    private val uiState = MutableStateFlow(UiState())

    @Suppress("unused")
    val uiStateFlow: StateFlow<UiState> = uiState

    fun followUser(
        myUid: String,
        item: UserItem,
        position: Int,
    ) {
        launch {
            val result = repository.follow(myUid, item, position)
            // Only a result of "following" shows the rating prompt with the notification hint; any
            // other result does nothing more.
            if (result == "following") {
                RatePromptHelper.promptInAppRateDefaults(R.string.open_notification_by_follow_alert_hint)
            }
        }
    }

    /**
     * Replaces uiState with body applied to the current value. The callers here build a fresh
     * UiState, so any field they leave out goes back to null.
     */
    private fun emitUpdate(body: UiState.() -> UiState) {
        uiState.value = uiState.value.body()
    }

    fun onUserIdChanged(userId: String) {
        viewModelScope.launch { repository.loadUser(userId) }
        viewModelScope.launchCoroutine {
            searchEvents
                .distinctUntilChanged()
                .onEach {
                    // Every new request starts the search from the first page
                    query = null
                    users.clear()
                    noMore = false
                    cursor = null
                    // Empty text is filtered out below, so the list is cleared here (users was
                    // just emptied) and no request is sent.
                    if (it.text().isEmpty()) {
                        emitUpdate { UiState(searchResults = users.toList()) }
                    }
                }
                .filter { it.text().isNotEmpty() }
                .debounce(350)
                .map {
                    query = it
                    users.clear()
                    val userSearchResultState =
                        when (it.kind()) {
                            0 -> repository.api.searchFollowing(userId, cursor, it.text())
                            1 -> repository.api.searchFollowers(userId, cursor, it.text())
                            else -> repository.searchApi().searchUsers(userId, it.text(), cursor)
                        }
                    // The ERROR state is emitted before handleError(false) runs on the same error.
                    if (userSearchResultState.error.hasError()) {
                        emitUpdate { UiState(searchState = LoadState.ERROR) }
                    }
                    userSearchResultState.error.handleError(false)
                    // debounce runs onEach in its own coroutine, so a newer empty query can set
                    // query to null while this request is pending. In that case an empty list is
                    // shown instead of the stale page.
                    if (query?.text().isNullOrEmpty()) {
                        emitUpdate {
                            UiState(
                                searchResults = listOf(),
                                searchState = users.stateWithItems(LoadState.SUCCESS),
                            )
                        }
                    } else {
                        // Appends the first page and stores the next cursor and the no-more flag
                        // that loadFollowListFlow continues from.
                        users.addAll(userSearchResultState.data.result.orEmpty())
                        cursor = userSearchResultState.data.cursor.nextCursor
                        noMore = userSearchResultState.data.cursor.isNoMore
                        emitUpdate {
                            UiState(
                                searchResults = users.toList(),
                                searchState = users.stateWithItems(LoadState.SUCCESS),
                            )
                        }
                    }
                }
                .logErrors()
                .collectLatest { }
        }
    }

    fun loadFollowListFlow(): Flow<PagingState> =
        flow {
            // After the last page, each later call repeats the no-more state without sending a
            // request.
            if (noMore) {
                emit(PagingState.noMoreState(users))
                return@flow
            }

            // A local copy keeps kind and text fixed for this page, even if the field changes
            // during the request.
            val query = query
            if (query == null) {
                emit(PagingState(loadState = LoadState.NONE))
                return@flow
            }
            val userSearchResultState =
                when (query.kind()) {
                    0 -> repository.api.searchFollowing(userContext.getUserId(), cursor, query.text())
                    1 -> repository.api.searchFollowers(userContext.getUserId(), cursor, query.text())
                    else -> repository.searchApi().searchUsers(userContext.getUserId(), query.text(), cursor)
                }
            userSearchResultState.error.handleError(false)
            cursor = userSearchResultState.data.cursor.nextCursor
            noMore = userSearchResultState.data.cursor.isNoMore
            // The field is checked, not the local copy. So a query cleared during the request
            // drops this page, and the paging emits NONE.
            if (this@UserFollowListViewModel.query?.text().isNullOrEmpty()) {
                emit(PagingState(loadState = LoadState.NONE))
                emitUpdate {
                    UiState(
                        searchResults = listOf(),
                    )
                }
            } else {
                users.addAll(userSearchResultState.data.result.orEmpty())
                emitUpdate { UiState(searchResults = users.toList()) }
                emit(PagingState(loadState = users.stateWithItems(LoadState.SUCCESS)))
            }
        }

    fun observeFollowers(userId: String) =
        repository.loadFollowList(userId, false) {
            // Wraps each loaded list in a ResultState and publishes it through itemsFlow.
            itemsState.value = ResultState(it)
        }

    fun followUserRequest(userId: String) = repository.requestFollow(userId)

    fun cancelFollow(userId: String) = repository.cancelFollow(userId)

    fun submitSearch(event: SearchQuery) {
        // tryEmit never fails on this drop-oldest buffer, so submitting a query never blocks the
        // caller.
        searchEvents.tryEmit(event)
    }
}
