/*
 * Loads board-type tabs and pages of boards for the selected tab, showing cached data first and
 * then network results. loadInitialData first shows board types from the response cache, then
 * fetches them from the network and picks the default tab when none is chosen yet. selectTab
 * resets the shared paging state (selectedTabId, cursor, noMore, boards) and cancels any running
 * load. Each refreshBoards then collects boardFlow once, which appends one page, so selectTab must
 * come before refreshBoards for a new tab. Join events from the EventBus patch the join state of a
 * board already shown in boardsState.
 */
package pdb.app.profilebase.board.explore

import android.os.SystemClock
import androidx.lifecycle.launch
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import pdb.app.base.common.Cache
import pdb.app.base.ui.PagingState
import pdb.app.base.ui.noMore
import pdb.app.base.ui.failed
import pdb.app.base.ui.idle
import pdb.app.base.ui.loadingState
import pdb.app.common.UserViewModel
import pdb.app.repo.board.Board
import pdb.app.repo.board.BoardType
import unnamed.AppLogger
import unnamed.BoardApi
import unnamed.EventBus
import unnamed.FilterTab
import unnamed.JoinBoardBusEvent
import unnamed.ResultState
import unnamed.ServiceFactory
import unnamed.appGson
import unnamed.handleError
import unnamed.setError
import unnamed.setLoading
import unnamed.setSuccess
import unnamed.toLoadStatus

private const val TAG = "ExploreBoardViewModel"

class ExploreBoardViewModel : UserViewModel() {

    data class TabData(val types: List<BoardTypeTab>, val defaultTopicID: String? = null)

    data class BoardTypeTab(val id: String, val name: String) : FilterTab {
        override fun id(): String {
            return id
        }

        override fun name(): String {
            return name
        }
    }

    private val boardApi: BoardApi by lazy { ServiceFactory.retrofit().create(BoardApi::class.java) }
    private val tabStateMutable: MutableStateFlow<ResultState<TabData>> =
        MutableStateFlow(ResultState.initial())
    val tabState: StateFlow<ResultState<TabData>> = tabStateMutable
    /**
     * An empty id means no tab is chosen yet: boardFlow then emits idle without loading, and
     * loadInitialData auto-selects the default tab only while it is empty.
     */
    private var selectedTabId = ""

    /**
     * Null means the next request fetches the first page; after each successful page it holds the
     * server's nextCursor.
     */
    private var cursor: String? = null

    /**
     * Once true, boardFlow emits noMore without making a request until selectTab clears it.
     */
    private var noMore = false

    /**
     * Boards for the selected tab, collected across pages; boardsState receives a copy of this
     * list, not the list itself.
     */
    private val boards: MutableList<Board> = mutableListOf()

    private val boardsStateMutable:
            MutableStateFlow<ResultState<List<Board>>> =
        MutableStateFlow(ResultState.initial())
    val boardsState: StateFlow<ResultState<List<Board>>> =
        boardsStateMutable

    /**
     * Lets refreshBoards skip starting a second collection while one is active, and lets selectTab
     * cancel a load started for the previous tab.
     */
    private var loadJob: Job? = null

    /**
     * Reads JSON from the LRU cache by key, or from a file in the cache directory, and decodes it
     * as a list of board types. It returns null for a missing entry, a read error or a parse
     * error, logging errors and the time taken.
     */
    private suspend fun loadBoardTypesCache(withLRU: Boolean, type: Cache.Type, filename: String): List<BoardType>? {
        val start: Long = SystemClock.uptimeMillis()
        val json: String? = try {
            if (withLRU) Cache.getLruCache(type).get(filename) else {
                val file: File = File(Cache.getCacheDir(type), filename)
                if (!file.exists()) null else file.inputStream().use {
                    it.readBytes().toString(Charsets.UTF_8)
                }
            }
        } catch (e: Throwable) {
            AppLogger.error("Cache", e)
            return null
        }
        return try {
            val gson: Gson = appGson()
            // Returns from the function before parsing when nothing was cached.
            if (json == null) return null
            val obj: List<BoardType>? = gson.fromJson(json, BoardTypeListToken().type)
            AppLogger.debug("Cache") {
                "loadFromCache $type [$filename] cost = ${SystemClock.uptimeMillis() - start}, obj = $obj"
            }
            obj
        } catch (e: Throwable) {
            AppLogger.error("Cache", e)
            null
        }
    }

    /**
     * Same steps as loadBoardTypesCache, but the JSON is decoded as a list of boards.
     */
    private suspend fun loadBoardsCache(withLRU: Boolean, type: Cache.Type, filename: String): List<Board>? {
        val start: Long = SystemClock.uptimeMillis()
        val json: String? = try {
            if (withLRU) Cache.getLruCache(type).get(filename) else {
                val file: File = File(Cache.getCacheDir(type), filename)
                if (!file.exists()) null else file.inputStream().use {
                    it.readBytes().toString(Charsets.UTF_8)
                }
            }
        } catch (e: Throwable) {
            AppLogger.error("Cache", e)
            return null
        }
        return try {
            val gson: Gson = appGson()
            if (json == null) return null
            val obj: List<Board>? = gson.fromJson(json, BoardListToken().type)
            AppLogger.debug("Cache") {
                "loadFromCache $type [$filename] cost = ${SystemClock.uptimeMillis() - start}, obj = $obj"
            }
            obj
        } catch (e: Throwable) {
            AppLogger.error("Cache", e)
            null
        }
    }

    fun loadInitialData() {
        launch {
            try {
                tabStateMutable.setLoading()

                val filename = "explore_board_types"

                // The cache is read on the IO dispatcher and shown as success before the network
                // call. If that call then fails, the state still switches to error.
                val cache = withContext(Dispatchers.IO) {
                        loadBoardTypesCache(true, Cache.Type.RESPONSE, filename)
                    }
                if (cache != null) {
                    tabStateMutable.setSuccess(TabData(toTabs(cache)))
                }

                val result = boardApi.getBoardTypes(true)
                if (result.error.handleError()) {
                    tabStateMutable.setError()
                    return@launch
                }
                val tabs = toTabs(result.data.boardTypes)
                tabStateMutable.setSuccess(TabData(tabs, result.data.defaultTopic.boardTypeID))
                // Auto-selection happens only if the user has not picked a tab. selectTab first
                // resets paging, so the following refreshBoards loads the first page of the
                // default tab.
                if (selectedTabId.isEmpty()) {
                    tabs.firstOrNull { it.id() == result.data.defaultTopic.boardTypeID }?.also {
                        selectTab(it)
                        refreshBoards()
                    }
                }

                // The types are stored only after a successful fetch, for the cache read on the
                // next launch.
                Cache.storeToCache(result.data.boardTypes, Cache.Type.RESPONSE, filename)
            } catch (e: Throwable) {
                tabStateMutable.setError()
                AppLogger.error(TAG, e)
            }
        }

        launch {
            EventBus.watch { msg ->
                when (msg) {
                    is JoinBoardBusEvent -> {
                        // Skips the event when boards have not loaded or the board is not in the
                        // shown list.
                        boardsStateMutable.value.result?.also { boards ->
                            boards.indexOfFirst { it.id == msg.boardId }.also { index ->
                                if (index < 0) return@also
                                // Work on a copy so the Board inside the list already held by
                                // boardsState is not mutated in place; a new list with a new
                                // element is what makes the StateFlow emit.
                                // Retry until compareAndSet wins, so a concurrent change to
                                // boardsState between reading and writing is not overwritten by a
                                // stale snapshot.
                                do {
                                    val current = boardsStateMutable.value
                                    val cur = current.result ?: break
                                    val idx = cur.indexOfFirst { it.id == msg.boardId }
                                    if (idx < 0) break
                                    val updated = cur.toMutableList().also {
                                        it[idx] = cur[idx].copy().apply { updateJoinState(msg.joinState) }
                                    }
                                } while (!boardsStateMutable.compareAndSet(current, current.copy(result = updated)))
                            }
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Each collection loads at most one page. It first emits noMore when paging ended, or idle
     * when no tab is selected.
     */
    fun boardFlow(): Flow<PagingState> = flow {
        if (noMore) {
            emit(PagingState.noMore())
            return@flow
        }
        if (selectedTabId.isEmpty()) {
            emit(PagingState.idle())
            return@flow
        }
        emit(PagingState.loadingState())

        // Only the first page of a tab is read from and written to the cache.
        val cacheable = cursor == null && boards.isEmpty()

        // The cache key includes the tab id, so each tab keeps its own cached first page.
        val file = "explore_boards_with_type_$selectedTabId"
        if (cacheable) {
            val cachedBoards = withContext(Dispatchers.IO) {
                loadBoardsCache(true, Cache.Type.RESPONSE, file)
            }
            // The cached page is shown and idle is emitted before the request. At this point
            // boards is still empty, so the network page replaces the cached one instead of being
            // added to it.
            if (cachedBoards != null) {
                boardsStateMutable.setSuccess(cachedBoards)
                emit(PagingState.idle())
            }
        }

        val boardApi = ServiceFactory.retrofit().create(BoardApi::class.java)
        val result = boardApi.getBoardsByType(selectedTabId, cursor)
        if (result.error.handleError()) {
            emit(PagingState.failed())
            return@flow
        }
        // Paging state changes only after a successful response; on failure cursor stays the same,
        // so the next call asks for the same page again.
        noMore = result.data.cursor.isNoMore
        cursor = result.data.cursor.nextCursor

        // Every loaded board is copied with viewType 1.
        val newBoards = result.data.topics.map { it.copy(viewType = 1) }
        boards.addAll(newBoards)
        // toList gives the StateFlow a snapshot, so later changes to boards do not alter a value
        // that was already emitted.
        boardsStateMutable.value = ResultState(boards.toList(), result.toLoadStatus(boards))

        emit(PagingState(newBoards, result.toLoadStatus(boards)))

        // cacheable was computed before the request, so only a first-page load writes the cache,
        // and it writes just that page.
        if (cacheable) {
            Cache.storeToCache(boards, Cache.Type.RESPONSE, file)
        }
    }

    /**
     * The call is ignored while a load is still active. Otherwise it loads the next page from the
     * current cursor, or the first page after selectTab.
     */
    fun refreshBoards() {
        if (loadJob?.isActive != true) {
            loadJob = launch {
                boardFlow().collect()
            }
        }
    }

    /**
     * Stores the tab id and records it as defaultTopicID in tabState. The compare-and-set loop
     * retries if tabState changes in between. When tabState has no result yet, the result stays
     * null.
     */
    fun selectTab(filterTab: FilterTab) {
        selectedTabId = filterTab.id()
        do {
            val current = tabStateMutable.value
            val updated = current.result?.copy(defaultTopicID = filterTab.id())
        } while (!tabStateMutable.compareAndSet(current, current.copy(result = updated)))

        // Clearing the paging state makes the next boardFlow treat its load as a cacheable first
        // page for this tab. Cancelling stops a load for the previous tab from adding its boards.
        noMore = false
        boards.clear()
        cursor = null
        loadJob?.cancel()
    }

    /**
     * The subclasses capture the generic list types so Gson can decode into List<BoardType> and
     * List<Board>.
     */
    private class BoardTypeListToken : TypeToken<List<BoardType>>()
    private class BoardListToken : TypeToken<List<Board>>()

    private fun toTabs(list: List<BoardType>): List<BoardTypeTab> {
        return list.map { BoardTypeTab(it.id, it.name) }
    }
}
