/*
 * Backs the search screens: it fetches top results, suggestions, hot queries, filters and paged
 * users, boards, subcategories and profiles from SearchApi, and keeps a small recent-search list
 * that is persisted in MMKV under a per-user key. Each per-type search fetches one page from its
 * stored cursor and then moves that cursor on, so a first page needs resetCursors (or
 * fetchTopResults, searchTopResults) beforehand. Top results are pushed through a StateFlow, while
 * the other searches return cold flows. Recent searches live in an access-ordered map whose newest
 * entry is last, and the public lists reverse it so the newest comes first.
 */
package pdb.app.search.result

import android.os.SystemClock
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import pdb.app.base.common.Cache
import pdb.app.base.common.CategorySearchContext
import pdb.app.base.common.SearchContext
import pdb.app.base.ui.PagingState
import pdb.app.base.ui.errorState
import pdb.app.personality.api.PlanetFiltersResult
import pdb.app.search.bean.SearchSuggestion
import pdb.app.search.bean.TopSearchResult
import unnamed.Analytics
import unnamed.AppContextHolder
import unnamed.AdFiller
import unnamed.AppLogger
import unnamed.BoardsState
import unnamed.BundleBuilder
import unnamed.ErrorHandler
import unnamed.defaultAdSlots
import unnamed.JsonParser
import unnamed.LoadState
import unnamed.ResultState
import unnamed.SearchApi
import unnamed.ApiProvider
import unnamed.SubCategoriesState
import unnamed.TopResultState
import unnamed.UserStats
import com.tencent.mmkv.MMKV
import unnamed.toCells

class SearchRepository(private val userId: String) {

    // ── 缓存 ──────────────────────────────────────────────────────────────────
    private val recentSearches = LinkedHashMap<String, String>(4, 1f, true)
    /**
     * Each cursor holds the next page to request for one result type; "0" means start from the
     * first page.
     */
    private var topSearchCursor = "0"
    private var topProfileCursor = "0"
    private var subCategoryCursor = "0"
    private var boardCursor = "0"
    private var userCursor = "0"

    /**
     * The API client is created on the first read of searchAPI, not when the repository is built.
     */
    private val searchApiLazy = lazy { ApiProvider.apiProvider().create(SearchApi::class.java) }
    val searchAPI: SearchApi by searchApiLazy

    // ── 广告填充器 ────────────────────────────────────────────────────────────
    private val profileList = AdFiller(15, 6, defaultAdSlots())

    // ── 最近搜索 key ──────────────────────────────────────────────────────────
    fun recentSearchesKey() = "key_recent_searches_$userId"

    // ── 推荐搜索 ──────────────────────────────────────────────────────────────
    suspend fun searchTop(query: String): TopSearchResult = searchAPI.searchTop(query)

    /**
     * Unlike searchTop, this also rewinds every paging cursor, so later per-type searches restart
     * at page one for the new query.
     */
    suspend fun fetchTopResults(query: String): TopSearchResult {
        resetCursors()
        return searchAPI.searchTop(query)
    }

    // ── 联想词 ──────────────────────────────────────────────────────────────────
    /** The server's suggestions for the typed [query], inside the scoped category when there is one; none on an error. */
    suspend fun searchSuggestions(query: String, context: SearchContext?): List<SearchSuggestion> {
        if (context is CategorySearchContext) {
            val result = searchAPI.searchCategorySuggestions(context.id, query)
            return if (ErrorHandler.handle(result.error, false)) emptyList() else result.data.orEmpty()
        }
        val result = searchAPI.searchSuggestionsV2(query)
        return if (ErrorHandler.handle(result.error, false)) emptyList() else result.data.results
    }

    // ── 热词 ──────────────────────────────────────────────────────────────────
    suspend fun fetchHotKeywords(): Any = searchAPI.searchHotQueries()

    // ── 过滤器 ────────────────────────────────────────────────────────────────
    suspend fun fetchSearchFilters(): Flow<ResultState<PlanetFiltersResult>> = flow {
        // Serves as the response-cache key as well as a label in the log line.
        val url = "/api/v2/search/filters"
        // Collectors first see loading, then possibly the cached filters, then the fresh server
        // result, so the same flow may emit success twice.
        emit(ResultState.loading())

        // 尝试从缓存读取
        val cached = withContext(Dispatchers.IO) {
            // Reading and parsing the cache runs on the IO dispatcher; any failure there is logged
            // and treated as a cache miss.
            val start = SystemClock.uptimeMillis()
            try {
                val respCache = Cache.getLruCache(Cache.Type.RESPONSE)
                val json = respCache.get(url) ?: return@withContext null
                val type = object : TypeToken<PlanetFiltersResult>() {}.type
                JsonParser.gson().fromJson<PlanetFiltersResult>(json, type).also {
                    AppLogger.debug("Cache") {
                        "loadFromCache ${Cache.Type.RESPONSE} [$url] cost = " +
                            "${SystemClock.uptimeMillis() - start}, obj = $it"
                    }
                }
            } catch (t: Throwable) {
                AppLogger.error("Cache", t)
                null
            }
        }
        if (cached != null) emit(ResultState.success(cached))

        val result = searchAPI.searchFilters()
        // On a server error the flow ends here, leaving collectors with loading or the cached
        // value, and the cache is not overwritten.
        if (ErrorHandler.handle(result.error)) return@flow

        emit(ResultState.success(result.data))
        // The fresh result is stored only after it has been emitted, so the next call can show it
        // at once.
        Cache.storeToCache(result.data, Cache.Type.RESPONSE, url)
    }.catch {
        // Any exception that escapes the flow is logged and turned into a single empty state
        // instead of reaching the collector.
        ErrorHandler.log(it)
        emit(ResultState.empty())
    }

    // ── 最近搜索 ──────────────────────────────────────────────────────────────
    fun getRecentSearches(): List<String> = recentSearches.keys.toList().reversed()

    /**
     * Replaces the in-memory list with the stored one when something was loaded; if nothing is
     * loaded the current entries stay and null is returned.
     */
    fun loadRecentSearches(): List<String>? {
        val json = MMKV.defaultMMKV().decodeString(recentSearchesKey())
        val type = object : TypeToken<List<String>>() {}.type
        val loaded = JsonParser.gson().fromJson<List<String>>(json, type)
        if (loaded != null) {
            recentSearches.clear()
            // Stored newest first; the map keeps the eldest first.
            recentSearches += loaded.asReversed().map { it to it }
        }
        return loaded
    }

    suspend fun addRecentSearch(query: String): List<String> {
        if (query.isNotBlank()) {
            // In this access-ordered map, writing a key that is already present moves it to the
            // newest end instead of adding a duplicate.
            recentSearches[query] = query
            // 超过 4 条时移除最久未用的一条
            if (recentSearches.size > 4) getRecentSearches().lastOrNull()?.let { recentSearches.remove(it) }
            // 在 IO 线程持久化
            withContext(Dispatchers.IO) { saveRecentSearches() }
        }
        // Blank queries change nothing, but the current list is still returned.
        return getRecentSearches()
    }

    /**
     * Unlike addRecentSearch, this writes to storage on the calling thread.
     */
    fun removeRecentSearch(query: String): List<String> {
        recentSearches.remove(query)
        saveRecentSearches()
        return getRecentSearches()
    }

    fun clearRecentSearches(): List<String> {
        recentSearches.clear()
        // Clearing deletes the stored key instead of saving an empty list, so a later load finds
        // nothing and keeps the empty in-memory map.
        MMKV.defaultMMKV().removeValueForKey(recentSearchesKey())
        return emptyList()
    }

    fun saveRecentSearches() {
        // Stores the list newest first, which is the order loadRecentSearches expects when it
        // rebuilds the map.
        MMKV.defaultMMKV().encode(recentSearchesKey(), JsonParser.gson().toJson(getRecentSearches()))
    }

    // ── 主搜索 ────────────────────────────────────────────────────────────────
    private val searchResultState = MutableStateFlow(TopResultState(cells = null, loadState = LoadState.NONE, query = ""))
    /**
     * Read-only view for observers; only searchTopResults changes the state.
     */
    val searchResultFlow: StateFlow<TopResultState> = searchResultState

    /**
     * Moves the state from LOADING to ERROR, EMPTY or NONE with the cells; the query is kept in
     * every state so observers can tell which search it belongs to.
     */
    suspend fun searchTopResults(query: String) {
        resetCursors()
        try {
            searchResultState.value = TopResultState(cells = null, loadState = LoadState.LOADING, query = query)
            val result = withContext(Dispatchers.IO) { searchTop(query) }
            if (ErrorHandler.handle(result.error)) {
                searchResultState.value = TopResultState(cells = null, loadState = LoadState.ERROR, query = query)
                return
            }
            val cells = result.toCells()
            searchResultState.value = TopResultState(
                query = query,
                loadState = if (cells.isEmpty()) LoadState.EMPTY else LoadState.NONE,
                cells = cells,
            )
        } catch (t: Throwable) {
            AppLogger.error("PDB_SEARCH", t)
            // A cancelled search leaves the LOADING state as it was instead of reporting an error.
            if (t is CancellationException) return
            searchResultState.value = TopResultState(cells = null, loadState = LoadState.ERROR, query = query)
        }
    }

    // ── 各类搜索 Flow ──────────────────────────────────────────────────────────
    fun searchUsers(query: String): Flow<UserStats> = flow {
        // An empty query emits an idle state with no request and leaves the cursor unchanged.
        if (query.isEmpty()) { emit(UserStats(null)); return@flow }
        val result = searchAPI.searchUser(query, userCursor)
        if (ErrorHandler.handle(result.error, false)) { emit(UserStats(null, LoadState.ERROR)); return@flow }
        // The cursor moves on only after a successful page, so after an error the same page is
        // requested again.
        userCursor = result.data.cursor.nextCursor
        val list = result.data.results
        // A count of zero or less gives EMPTY; otherwise the cursor decides the load state.
        emit(UserStats(list, if (result.data.count <= 0) LoadState.EMPTY else result.data.cursor.toState()))
    }

    fun searchBoard(query: String): Flow<BoardsState> = flow {
        if (query.isEmpty()) { emit(BoardsState(null)); return@flow }
        val result = searchAPI.searchBoard(query, boardCursor)
        if (ErrorHandler.handle(result.error, false)) { emit(BoardsState(null, LoadState.ERROR)); return@flow }
        // Same paging rules as searchUsers, with the board cursor.
        boardCursor = result.data.cursor.nextCursor
        val list = result.data.results
        emit(BoardsState(list, if (result.data.count <= 0) LoadState.EMPTY else result.data.cursor.toState()))
    }

    fun searchSubCategories(query: String): Flow<SubCategoriesState> = flow {
        if (query.isEmpty()) { emit(SubCategoriesState(null)); return@flow }
        // Unlike the other per-type searches, this one turns an exception from the request into an
        // ERROR state instead of letting it escape the flow.
        val state = try {
            val result = searchAPI.searchSubCat(query, subCategoryCursor)
            if (ErrorHandler.handle(result.error, false)) {
                SubCategoriesState(null, LoadState.ERROR)
            } else {
                subCategoryCursor = result.data.cursor.nextCursor
                val list = result.data.results
                SubCategoriesState(list, if (result.data.count <= 0) LoadState.EMPTY else result.data.cursor.toState())
            }
        } catch (t: Throwable) {
            // Cancellation is rethrown so that the collecting coroutine still stops.
            if (t is CancellationException) throw t
            AppLogger.error("PDB_SEARCH", t)
            SubCategoriesState(null, LoadState.ERROR)
        }
        emit(state)
    }

    fun searchProfiles(query: String, planetId: String?, categoryId: String?): Flow<PagingState> = flow {
        // The request is skipped only when the query, planet and category are all empty; any one
        // of them is enough to search.
        if (query.isEmpty() && planetId.isNullOrEmpty() && categoryId.isNullOrEmpty()) { emit(PagingState(null)); return@flow }
        // Asks for 15 profiles per page, matching the first argument given to the ad filler.
        val result = searchAPI.searchProfiles(query, limit = 15, nextCursor = topProfileCursor, profileId = planetId, categoryId = categoryId)
        if (ErrorHandler.handle(result.error, false)) { emit(PagingState.errorState()); return@flow }
        topProfileCursor = result.data.cursor.nextCursor
        // The page is copied into a mutable list so that fillAds can work on it before it is
        // emitted.
        val list = result.data.results.toMutableList()
        profileList.fillAds(list)
        emit(PagingState(list, if (result.data.count <= 0) LoadState.EMPTY else result.data.cursor.toState()))
    }

    // ── 重置 ──────────────────────────────────────────────────────────────────
    fun resetTopProfileCursor() { topProfileCursor = "0" }
    /**
     * Puts every per-type cursor back to the first page; the top-profile cursor can also be reset
     * alone through resetTopProfileCursor.
     */
    fun resetCursors() {
        topSearchCursor = "0"
        resetTopProfileCursor()
        subCategoryCursor = "0"
        boardCursor = "0"
        userCursor = "0"
    }

    // ── 搜索结果分析 ──────────────────────────────────────────────────────────
    companion object SearchAnalytics {
        /**
         * Sends a searchObject analytics event holding the object type, "general" unless given,
         * and the query text.
         */
        fun logSearch(objectType: String = "general", query: String) {
            Analytics.firebase(AppContextHolder).logEvent(
                "searchObject",
                BundleBuilder().apply {
                    put("object", objectType)
                    put("query", query)
                }.build()
            )
        }
    }
}
