/*
 * Keeps one Pages instance per tab, each holding the items loaded so far, the next cursor and a
 * no-more flag. loadVotes and loadSaves return cold flows: each collection fetches one page with
 * the stored cursor, appends it, publishes the whole list to the tab's StateFlow and emits the
 * paging state. The list itself is read from votesResult and savesResult; the load flows only
 * report progress.
 */
package pdb.app.user.pdbpage

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import pdb.app.base.ui.PagingState
import pdb.app.network.ResultCursor
import pdb.app.user.PdbPageApiProvider
import unnamed.AppLogger
import unnamed.LoadState
import unnamed.PDBPageSaveItem
import unnamed.ResultState
import unnamed.VoteItem
import unnamed.checkError

private const val TAG = "PDBPageContributorViewModel"

/**
 * The votes and saves of one user's page ("uid" of the contributor sheet), each paged by the
 * server's cursor; both tabs of the sheet share this view model.
 */
class PDBPageContributorViewModel(handle: SavedStateHandle) : ViewModel() {
    /**
     * A missing argument becomes an empty id, and requests are still sent with it.
     */
    private val userId: String = handle.get<String>("uid").orEmpty()

    private val votes = Pages<VoteItem>()
    private val saves = Pages<PDBPageSaveItem>()

    fun votesResult(): StateFlow<ResultState<List<VoteItem>>> = votes.state

    fun savesResult(): StateFlow<ResultState<List<PDBPageSaveItem>>> = saves.state

    fun loadVotes(): Flow<PagingState> = votes.next { PdbPageApiProvider().getPageVotes(userId, it) }

    fun loadSaves(): Flow<PagingState> = saves.next { PdbPageApiProvider().getPageSaves(userId, it) }

    /** The pages of one tab so far and the cursor of the next ("" before the first). */
    private class Pages<T> {
        private val items = ArrayList<T>()
        private var cursor = ""
        private var noMore = false
        val state = MutableStateFlow(ResultState<List<T>>())

        /**
         * Nothing is requested until the flow is collected, and each collection loads exactly one
         * page.
         */
        fun next(fetch: suspend (String) -> ResultCursor<out List<T>>): Flow<PagingState> = flow {
            // After the server reported the end, further loads emit NO_MORE without a request.
            if (noMore) {
                emit(PagingState(null, LoadState.NO_MORE))
                return@flow
            }
            emit(PagingState(loadState = LoadState.LOADING))
            val result = fetch(cursor)
            // On an error the cursor and items are left as they were, so the next load asks for
            // the same page again.
            if (result.error.checkError(false)) {
                emit(PagingState(null, LoadState.ERROR))
                return@flow
            }
            val page = result.data.result.orEmpty()
            noMore = result.data.cursor.isNoMore
            cursor = result.data.cursor.nextCursor
            items.addAll(page)
            // A fresh copy is published; after two pages of 20 items the state holds all 40.
            state.value = ResultState.success(items.toList())
            emit(result.data.cursor.toLoadState(page))
        }.catch { e ->
            AppLogger.error(TAG, e)
            emit(PagingState(null, LoadState.ERROR))
        }
    }
}
