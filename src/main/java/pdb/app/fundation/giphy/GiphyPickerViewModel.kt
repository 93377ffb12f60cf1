/*
 * Drives a GIF picker by turning typed keywords into search results and showing trending GIFs when
 * no keyword is set. observe starts two coroutines: one sends keyword events through debounce and
 * the repository search into the picker state, and the other emits cached then network trending
 * results. Search results, the paging cursor and the current keyword are mutable fields shared by
 * both coroutines and by search. search adds further pages using the cursor left by the latest
 * page.
 */
package pdb.app.fundation.giphy

import android.os.SystemClock
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.launch
import androidx.lifecycle.lifecycleScope
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdb.app.base.common.Cache
import pdb.app.base.ui.BaseViewModel
import pdb.app.common.giphy.GiphyItem
import pdb.app.network.ResultCursor
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import unnamed.AppLogger
import unnamed.ErrorHandler
import unnamed.GiphyPickerState
import unnamed.JsonParser
import unnamed.LoadState
import unnamed.LoadStates
import unnamed.logErrors

class GiphyPickerViewModel : BaseViewModel() {
    private val repository = GiphyRepository()
    /**
     * Replay of one gives a collector that starts late the latest keyword. With one extra slot and
     * DROP_OLDEST, tryEmit never fails, and an older pending keyword is dropped in favour of a
     * newer one.
     */
    private val events = MutableSharedFlow<GiphyPickerEvent.Search>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    private val _stateFlow = MutableStateFlow(GiphyPickerState())
    val pickerState get() = _stateFlow

    /**
     * The observe pipeline replaces these contents for each new keyword, while search appends
     * later pages to them.
     */
    private val searchResults = ArrayList<GiphyItem>()
    /**
     * Null until a first page arrives and cleared on each new keyword, so search does nothing in
     * between.
     */
    private var nextCursor: String? = null
    private var searchJob: Job? = null
    private var keyword: String? = null

    private val trendingResults = ArrayList<GiphyItem>()

    private fun updateState(update: GiphyPickerState.() -> GiphyPickerState) {
        _stateFlow.value = update(_stateFlow.value)
    }

    @OptIn(ExperimentalCoroutinesApi::class, FlowPreview::class,
    )
    fun observe(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycleScope.launch {
            // onEach runs before debounce, so it cancels paging and clears the cursor on every
            // keystroke. Debounce then waits 1000 ms unless the event is immediate.
            // transformLatest cancels a search still running when a newer keyword passes, and the
            // keyword filter drops responses for a keyword that is no longer current.
            events.distinctUntilChanged().onEach {
                searchJob?.cancel()
                nextCursor = null
                keyword = it.keyword
                if (it.keyword.isBlank()) {
                    withContext(Dispatchers.Main) {
                        searchResults.clear()
                        updateState {
                            copy(loadState = LoadState.NONE, giphyItems = emptyList())
                        }
                    }
                } else {
                    updateState {
                        copy(loadState = LoadStates.resolve(trendingResults, LoadState.LOADING))
                    }
                }
                searchResults.clear()
            }.debounce { it ->
                if (it.immediate) 0L else 1000L
            }.filter { it.keyword.trim().isNotEmpty() }.transformLatest { event ->
                emitAll(repository.search(event.keyword).filterNotNull().filter { keyword == event.keyword }.logErrors())
            }.logErrors().filterNotNull().collectLatest {
                nextCursor = it.data.cursor?.nextCursor
                searchResults.clear()
                // Items with an empty url are dropped here, as in the trending and paging paths.
                searchResults += it.data.result.orEmpty().filter {
                    it.url.length > 0
                }
                withContext(Dispatchers.Main) {
                    updateState {
                        copy(loadState = LoadStates.resolve(searchResults, LoadState.RESET), giphyItems = searchResults.toList())
                    }
                }
            }
        }
        lifecycleOwner.lifecycleScope.launch {
            flow {
                // The cached list is emitted first so trending shows before the network replies.
                // The fresh response is emitted next and only then written to the cache for the
                // next run.
                this@GiphyPickerViewModel.loadCachedTrending()?.also {
                    emit(it)
                }
                val resultCursor = withContext(Dispatchers.IO) { repository.trending() }
                ErrorHandler.handle(resultCursor.error)
                emit(resultCursor)
                Cache.storeToCache(resultCursor, Cache.Type.RESPONSE, "giphyTrending")
            }.filterNotNull().collectLatest {
                trendingResults.clear()
                trendingResults += it.data.result.orEmpty().filter {
                    it.url.length > 0
                }
                // Trending replaces the shown items only while no keyword is set. collectLatest
                // cancels work on the cached list if the network result arrives during it.
                if (keyword.isNullOrBlank()) {
                    updateState {
                        copy(loadState = LoadStates.resolve(trendingResults, LoadState.SUCCESS), giphyItems = trendingResults.toList())
                    }
                }
            }
        }
    }

    /**
     * Returns null both when nothing is cached under the key and when reading or parsing throws;
     * the failure is logged. The uptime reading only feeds the debug log's cost figure.
     */
    private suspend fun loadCachedTrending(): ResultCursor<List<GiphyItem>>? {
        return withContext(Dispatchers.IO) {
            runCatching {
                val currentTimeMillis = SystemClock.uptimeMillis()
                val c = Cache.getLruCache(Cache.Type.RESPONSE).get("giphyTrending")
                    ?: return@runCatching null
                val obj = JsonParser.gson().fromJson<ResultCursor<List<GiphyItem>>>(
                    c,
                    object : TypeToken<ResultCursor<List<GiphyItem>>>() {}.type
                )
                AppLogger.debug("Cache") {
                    "loadFromCache ${Cache.Type.RESPONSE} [giphyTrending] cost = ${SystemClock.uptimeMillis() - currentTimeMillis}, obj = $obj"
                }
                obj
            }.onFailure {
                AppLogger.error("Cache", it)
            }.getOrNull()
        }
    }

    /**
     * Loads the next page of the current keyword and appends it. It returns at once while a page
     * job is still active or when the keyword or cursor is empty. The keyword snapshot is checked
     * twice, so a page for an outdated keyword is discarded. A null next cursor ends paging.
     */
    fun search() {
        if (searchJob?.isActive == true) return
        val keyword = keyword
        val nextCursor = nextCursor
        if (keyword.isNullOrEmpty() || nextCursor.isNullOrEmpty()) return
        searchJob = launch {
            repository.search(keyword, this@GiphyPickerViewModel.nextCursor).filterNotNull().filter { this@GiphyPickerViewModel.keyword == keyword }.logErrors().first().takeIf { keyword == this@GiphyPickerViewModel.keyword }?.also {
                this@GiphyPickerViewModel.nextCursor = it.data.cursor?.nextCursor
                searchResults.addAll(it.data.result.orEmpty().filter {
                    it.url.length > 0
                })
                withContext(Dispatchers.Main) {
                    updateState { copy(loadState = LoadStates.resolve(searchResults, LoadState.SUCCESS), giphyItems = searchResults.toList()) }
                }
            }
        }
    }

    fun onQueryChanged(keyword: String) {
        // Always sends a non-immediate event, so the 1000 ms debounce applies to typed input.
        events.tryEmit(GiphyPickerEvent.Search(keyword, false))
    }
}
