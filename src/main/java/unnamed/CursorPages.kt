/*
 * Keeps the state of one cursor-paged list: each collection of load fetches one page with the
 * current sort and cursor, appends it to items and republishes state and total. reset makes the
 * next load start from the first page.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import pdb.app.base.ui.PagingState
import pdb.app.network.ResultCursor

/** One cursor-paged list: the rows loaded so far, their total and the sort the next page is asked in. */
class CursorPages<T>(var sort: String = "") {
    var cursor: String? = null
    var noMore = false
    val items = ArrayList<T>()
    val state = MutableStateFlow<List<T>>(emptyList())
    val total = MutableStateFlow<Int?>(null)

    /**
     * state and total keep their old values until the next first page arrives and replaces them.
     */
    fun reset(sort: String = this.sort) {
        this.sort = sort
        cursor = null
        noMore = false
        items.clear()
    }

    fun load(fetch: suspend (sort: String, cursor: String?) -> ResultCursor<List<T>>): Flow<PagingState> = flow {
        // After the last page, collecting only reports NO_MORE and fetches nothing until reset.
        if (noMore) {
            emit(PagingState(null, LoadState.NO_MORE))
            return@flow
        }
        emit(PagingState(null, LoadState.LOADING))
        val first = cursor == null
        val result = fetch(sort, cursor)
        // On an error nothing is changed, so the next load retries the same cursor.
        if (result.error.hasError(showToast = false)) {
            emit(PagingState(null, LoadState.ERROR))
            return@flow
        }
        val page = result.data.result.orEmpty()
        // A first page replaces what an earlier sort had loaded.
        if (first) items.clear()
        items += page
        state.value = items.toList()
        // Without a total from the server, the number of rows loaded so far is used.
        total.value = result.data.total ?: items.size
        cursor = result.data.cursor.nextCursor
        noMore = result.data.cursor.isNoMore
        emit(PagingState(page, result.toLoadState(items), reset = first))
    }.catch { e ->
        AppLogger.error("CursorPages", e)
        emit(PagingState(null, LoadState.ERROR))
    }
}
