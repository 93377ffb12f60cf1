/*
 * Keeps a paged list of boards that can be narrowed by a search query and exposes it both as a
 * state flow and as per-page emissions. Queries arrive through submitQuery, either straight away
 * or through a debounced shared flow that observeQueries must first start collecting. A new query
 * resets the cursor, the end-of-list flag and the filtered list, and loadBoards then fetches from
 * that fresh state. The first unfiltered page is served from the response cache before the network
 * reply replaces it.
 */
package pdb.app.profilebase.board

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import pdb.app.base.common.Cache
import pdb.app.base.ui.PagingState
import pdb.app.common.UserViewModel
import pdb.app.repo.board.Board
import unnamed.BoardApi
import unnamed.BoardItem
import unnamed.LoadState
import unnamed.ResultState
import unnamed.AppLogger
import unnamed.ServiceFactory
import unnamed.toLoadState
import unnamed.resolveLoadState
import unnamed.hasError

private const val TAG = "PostToBoardListViewModel"

@StabilityInferred(parameters = 0)
class PostToBoardListViewModel : UserViewModel() {
    private val boardApi: BoardApi by lazy {
        ServiceFactory.retrofit().create(BoardApi::class.java)
    }
    /**
     * Each update stores a toList copy of filteredBoards, so later changes to the list do not
     * alter values already published.
     */
    private val mutableState = MutableStateFlow<ResultState<List<Board>>>(ResultState())
    val state: StateFlow<ResultState<List<Board>>> = mutableState

    private var query: String? = null
    /**
     * A null cursor means the next load fetches the first page, and noMore set to true turns every
     * later load into a single NO_MORE emission.
     */
    private var nextCursor: String? = null
    private var noMore: Boolean = false
    private val allBoards = arrayListOf<Board>()
    private val filteredBoards = arrayListOf<Board>()
    /**
     * With one replay slot, one extra buffer slot and DROP_OLDEST, tryEmit never suspends or
     * fails, and only the newest pending queries are kept.
     */
    private val queryFlow = MutableSharedFlow<String>(1, 1, BufferOverflow.DROP_OLDEST)
    fun observeQueries(item: BoardItem? = null) {
        launch {
            // If "a" and then "ab" arrive within 300 ms, only "ab" reaches collect.
            queryFlow.distinctUntilChanged()
                .debounce(300)
                .collect {
                    // Skips a query that the direct path of submitQuery has already applied.
                    if (query == it) return@collect
                    query = it
                    nextCursor = null
                    noMore = false
                    filteredBoards.clear()
                    mutableState.value = ResultState(null, LoadState.REQUEST_NEXT)
                }
        }
    }

    /**
     * With useFlow the result is always true and the reset happens later in the collector, so
     * nothing changes until observeQueries has run.
     */
    fun submitQuery(query: String, useFlow: Boolean = true): Boolean =
        if (useFlow) {
            queryFlow.tryEmit(query)
            true
        } else if (this.query != query) {
            this.query = query
            nextCursor = null
            noMore = false
            filteredBoards.clear()
            true
        } else {
            false
        }


    fun loadBoards(): Flow<PagingState> = flow {
        if (noMore) {
            emit(PagingState(null, LoadState.NO_MORE))
        } else try {
            emit(PagingState(null, LoadState.LOADING))
            // Only the first page of the unfiltered list is cached.
            val cacheKey = if (query.isNullOrEmpty() && nextCursor == null) {
                "PostToDefaultBoards"
            } else {
                null
            }
            if (cacheKey != null) {
                // A cache hit is shown at once, and the network is still queried afterwards, so
                // this page can be emitted twice with reset set.
                Cache.loadFromCache<List<Board>>(Cache.Type.RESPONSE, cacheKey)?.let {
                    val loadState = LoadState.SUCCESS
                    filteredBoards.clear()
                    filteredBoards.addAll(it)
                    mutableState.value =
                        ResultState(filteredBoards.toList(), filteredBoards.resolveLoadState(loadState))
                    emit(PagingState(it, filteredBoards.resolveLoadState(loadState), reset = true))
                }
            }
            val response = boardApi.fetchBoards(query, nextCursor)
            if (response.error.hasError(false)) {
                emit(PagingState(null, LoadState.ERROR))
            } else {
                val items = response.data.result ?: emptyList()
                // An empty query does not replace allBoards, and each page fetched with a null
                // query replaces the previous one.
                if (query == null) {
                    allBoards.clear()
                    allBoards.addAll(items)
                }
                // Read before the cursor moves on, so reset is true only for a first page.
                val reset = nextCursor == null
                nextCursor = response.data.cursor.nextCursor
                noMore = response.data.cursor.isNoMore
                // Drops the cached copy so that the network page replaces it instead of being
                // appended after it.
                if (cacheKey != null) {
                    filteredBoards.clear()
                }
                filteredBoards.addAll(items)

                val nextLoadState = response.toLoadState(filteredBoards)
                mutableState.value = ResultState(filteredBoards.toList(), nextLoadState)
                emit(PagingState(items, nextLoadState, reset = reset))
                if (cacheKey != null) {
                    Cache.storeToCache(items, Cache.Type.RESPONSE, cacheKey, true)
                }
            }
        } catch (e: Throwable) {
            AppLogger.error(TAG, e)
            emit(PagingState(null, LoadState.ERROR))
        }
    }
}
