/*
 * Pages through the visitors of the signed-in user's profile and publishes everything in one
 * UiState flow: the accumulated list, the header, the sort tab index, premium status and the load
 * state. A cursor and a no-more flag carry the paging from call to call, and at most one page
 * request runs at a time. Changing the sort cancels any running request, clears the list and
 * starts again from the first page. The first page of the default "TOP" sort is requested as soon
 * as the view model is created.
 */
package pdb.app.user

import androidx.lifecycle.launch
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import pdb.app.common.UserContext
import pdb.app.common.UserViewModel
import pdb.app.network.ServiceFactory
import pdb.app.repo.user.Visitor
import pdb.app.repo.user.VisitorHeader
import unnamed.AppLogger
import unnamed.LoadState
import unnamed.UserApi
import unnamed.isFailed

/**
 * Who visited the signed-in user's profile (route /user/visitor), page by page, sorted by date
 * ("NEW") or by visits ("TOP").
 */
class UserVisitStatusListViewModel : UserViewModel() {

    /**
     * filterTabIndex 0 stands for "NEW" and 1 for "TOP", the default sort. A null visitors list
     * means no page has arrived yet, which differs from an empty result.
     */
    data class UiState(
        val header: VisitorHeader? = null,
        val filterTabIndex: Int = 1,
        val visitors: List<Visitor>? = null,
        val isPremium: Boolean = false,
        val loadState: LoadState = LoadState.LOADING,
    )

    private val state = MutableStateFlow(UiState(isPremium = UserContext.isCurrentProUser()))

    private var sort = "TOP"
    private var nextCursor: String? = null
    private var noMore = false
    private var loading: Job? = null

    fun uiState(): StateFlow<UiState> = state

    /** Loads the list sorted by [key] from its first page when the sort changes, else its next page. */
    fun loadNextPage(key: String) {
        // When the key equals the current sort, only the next page is loaded. For example,
        // switching from "TOP" to "NEW" resets the cursor and the list and sets the tab index to
        // 0; any other new key sets it to 1.
        if (key != sort) {
            sort = key
            loading?.cancel()
            loading = null
            nextCursor = null
            noMore = false
            state.value = state.value.copy(visitors = null, filterTabIndex = if (key == "NEW") 0 else 1, loadState = LoadState.LOADING)
        }
        reload(userContext.getUserId())
    }

    /** Loads the next page of [userId]'s visitors, if any is left. */
    fun reload(userId: String) {
        // Skips the request when the last page was reached, a request is still active, or the user
        // id is empty.
        if (noMore || loading?.isActive == true || userId.isEmpty()) return
        loading = launch {
            try {
                val res = ServiceFactory.retrofit().create(UserApi::class.java).fetchVisitors(userId, nextCursor, sort)
                val data = res.data
                if (res.error.isFailed() || data == null) {
                    state.value = state.value.copy(loadState = LoadState.ERROR)
                    return@launch
                }
                nextCursor = data.cursor.nextCursor
                noMore = data.cursor.isNoMore
                // New results are appended to the list. After a sort change the list was reset to
                // null, so it starts again from empty.
                val list = state.value.visitors.orEmpty() + data.results
                state.value = state.value.copy(
                    header = data.header ?: state.value.header,
                    visitors = list,
                    isPremium = UserContext.isCurrentProUser(),
                    loadState = LoadState.fromOffset(list.size, noMore),
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                AppLogger.error(simpleClassName, throwable = e)
                state.value = state.value.copy(loadState = LoadState.ERROR)
            }
        }
    }

    init {
        reload(userContext.getUserId())
    }
}
