/*
 * Backs a music picker with two data paths that both publish through one StateFlow of UiState.
 * loadMusicPicker shows cached editorial tracks, refreshes them from the network, and fetches an
 * open flag that feeds deezerEnable. It also starts a single long-lived collector that turns
 * requests from submitRequest into a first page of search results. trackFlow then loads later
 * pages using the query, currentRequest and tracks fields that this collector sets and resets.
 */
package pdb.app.fundation.music

import androidx.lifecycle.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.flow.update
import pdb.app.base.common.Cache
import pdb.app.base.ui.BaseViewModel
import pdb.app.base.ui.PagingState
import pdb.app.repo.deezer.DeezerHeader
import pdb.app.repo.deezer.DeezerItem
import pdb.app.repo.deezer.Track
import unnamed.DeezerService
import unnamed.LoadState
import unnamed.SearchRequest
import unnamed.ServiceFactory
import unnamed.UiValue
import unnamed.logErrors
import unnamed.logException
import unnamed.withTotalSize
import unnamed.withValue

class DeezerMusicPickerViewModel : BaseViewModel() {

  /**
   * The service is built on first access, and that access happens inside the IO blocks below.
   */
  private val apiLazy = lazy { ServiceFactory.deezer.create(DeezerService::class.java) }
  private val api by apiLazy

  private val uiStateFlow = MutableStateFlow(UiState())
  val uiState: StateFlow<UiState> = uiStateFlow

  /**
   * 页面状态
   */
  data class UiState(
    val musics: UiValue<List<DeezerItem>> = UiValue.createEmptyState(),
    val loadState: UiValue<LoadState> = UiValue.createEmptyState(),
    val searchMusicList: UiValue<List<Track>> = UiValue.createEmptyState(),
    val searchState: UiValue<LoadState> = UiValue.createEmptyState(),
    val deezerEnable: UiValue<Boolean> = UiValue(true),
  )


  /**
   * Accumulated search results for the current keyword; the first page and every later page append
   * here, and only toList copies are put into the state.
   */
  private val tracks = mutableListOf<Track>()

  private var searchJob: Job? = null

  private fun updateState(block: (UiState) -> UiState) {
    uiStateFlow.update(block)
  }

  /**
   * Stays true until getDeezerInfos answers; it is combined with the list size to decide
   * deezerEnable.
   */
  private var deezerOpen = true

  /**
   * 拉取音乐
   */
  fun loadMusicPicker(needMusicOff: Boolean) {
    launch {
      updateState { it.copy(loadState = it.loadState.withValue(LoadState.LOADING)) }
      runCatching {
        // The cached list is shown before the network call so the picker has content early; on a
        // cache miss this step does nothing.
        Cache.loadFromCache<List<Track>>(Cache.Type.RESPONSE, "deezerEditorial")?.let {
          val temp = mutableListOf<DeezerItem>()
          // The header counts as a list item, so with needMusicOff three tracks become four items.
          if (needMusicOff) temp.add(DeezerHeader)
          temp.addAll(it)
          val musics = temp.toList()
          updateState { state ->
            state.copy(
              musics = state.musics.withValue(musics),
              loadState = state.loadState.withValue(musics.withTotalSize(LoadState.SUCCESS)),
            )
          }
        }
        withContext(Dispatchers.IO) {
          api.getEditorialTracks()
        }.tracks.data.let {
          val temp = mutableListOf<DeezerItem>()
          if (needMusicOff) temp.add(DeezerHeader)
          temp.addAll(it)
          val musics = temp.toList()
          updateState { state ->
            state.copy(
              musics = state.musics.withValue(musics),
              loadState = state.loadState.withValue(musics.withTotalSize(LoadState.SUCCESS)),
              deezerEnable = state.deezerEnable.withValue(deezerOpen || it.size > 0)
            )
          }
          // An empty response is not cached, so the previously cached list survives.
          if (it.isNotEmpty()) {
            Cache.storeToCache(it, Cache.Type.RESPONSE, "deezerEditorial")
          }
        }
      }.onFailure {
        it.logException()
        updateState { state ->
          val musicSize = (state.musics.value as? List<DeezerItem>)?.size ?: 0
          val enable = deezerOpen || musicSize > 1
          state.copy(
            loadState = state.loadState.withValue(LoadState.ERROR),
            deezerEnable = state.deezerEnable.withValue(enable)
          )
        }
      }

    }

    // Only one collector runs at a time; because requestFlow replays its last value, a request
    // submitted before this point is still processed.
    if (searchJob?.isActive != true) searchJob = launch {
      requestFlow
        .distinctUntilChanged()
        .onEach { req ->
          currentRequest = null
          query = null
          tracks.clear()
          if (req.keyword.isEmpty()) {
            updateState {
              it.copy(
                searchMusicList = it.searchMusicList.withValue(emptyList()),
                searchState = it.searchState.withValue(LoadState.NONE),
              )
            }
          }
        }
        .filter { it.keyword.isNotEmpty() }
        .debounce { req -> if (req.confirm) 0L else 100L }
        .transform { req ->
          currentRequest = req
          tracks.clear()
          val keyword = req.keyword
          val response = withContext(Dispatchers.IO) {
            api.getTracks(DeezerService.searchTrackUrl(keyword, 50))
          }
          // currentRequest is cleared if a newer request arrived during the fetch, so this stale
          // response is dropped and the list is reset.
          if (currentRequest?.keyword.isNullOrEmpty()) {
            updateState {
              it.copy(
                searchMusicList = it.searchMusicList.withValue(emptyList()),
                searchState = it.searchState.withValue(LoadState.RESET),
              )
            }
          } else {
            tracks += response.data
            // Next-page URL for trackFlow; null or empty means there are no more pages.
            query = response.next
            updateState {
              it.copy(
                searchMusicList = it.searchMusicList.withValue(tracks.toList()),
                searchState = it.searchState.withValue(tracks.withTotalSize(LoadState.RESET)),
              )
            }
          }
          // The emitted value carries nothing; the empty collectLatest only keeps the pipeline
          // running.
          emit(Unit)
        }
        .logErrors()
        .collectLatest { }
    }

    launch {
      // Failures are discarded, so deezerOpen keeps its previous value.
      runCatching {
        withContext(Dispatchers.IO) {
          deezerOpen = api.getDeezerInfos().open
          updateState { state ->
            val musicSize = (state.musics.value as? List<DeezerItem>)?.size ?: 0
            val enable = deezerOpen || musicSize > 1
            state.copy(deezerEnable = state.deezerEnable.withValue(enable))
          }
        }
      }
    }
  }

  private var query: String? = null
  private var currentRequest: SearchRequest? = null

  /**
   * 搜索音乐
   */
  fun trackFlow(): Flow<PagingState> = flow {
    val next = query
    // Order matters: an active search with no next page reports NO_MORE, and having no request at
    // all reports NONE.
    if (next.isNullOrEmpty() && currentRequest != null) {
      // 没有下一页了
      emit(PagingState(loadState = tracks.withTotalSize(LoadState.NO_MORE)))
      return@flow
    }
    if (currentRequest == null) {
      // 动作不合法
      emit(PagingState(loadState = LoadState.NONE))
      return@flow
    }
    // Captured so a search replaced during the fetch can be detected afterwards.
    val request = currentRequest
    val data = withContext(Dispatchers.IO) {
      api.getTracks(next!!)
    }
    if (currentRequest?.keyword.isNullOrEmpty()) {
      // 请求已被重置
      updateState {
        it.copy(
          searchMusicList = it.searchMusicList.withValue(emptyList()),
          searchState = it.searchState.withValue(LoadState.NONE),
        )
      }
      emit(PagingState(loadState = LoadState.NONE))
      return@flow
    }
    // Compared by reference, so any new request object counts as a replacement and its results are
    // not mixed with this page.
    if (currentRequest !== request) {
      emit(PagingState(loadState = LoadState.NONE))
      return@flow
    }
    query = data.next
    tracks += data.data
    updateState {
      it.copy(
        searchMusicList = it.searchMusicList.withValue(tracks.toList()),
        searchState = it.searchState.withValue(LoadState.SUCCESS),
      )
    }
    emit(PagingState(loadState = tracks.withTotalSize(LoadState.SUCCESS)))

  }

  /**
   * replay keeps the newest request for a late collector; with one extra slot and DROP_OLDEST,
   * tryEmit never fails and older pending requests are dropped.
   */
  private val requestFlow = MutableSharedFlow<SearchRequest>(
    replay = 1,
    extraBufferCapacity = 1,
    onBufferOverflow = BufferOverflow.DROP_OLDEST
  )

  fun submitRequest(request: SearchRequest) {
    requestFlow.tryEmit(request)
  }

}
