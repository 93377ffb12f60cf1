/*
 * Loads one board's detail for a screen and publishes each step as a BoardDetailState through
 * uiState. loadBoard runs in viewModelScope and emits LOADING first. It then emits a cached copy,
 * if loadFromCache finds one, before the repository result replaces it. A successful fetch is
 * written back under the same key that loadFromCache reads, so the next call can show it at once.
 */
package pdb.app.profilebase.board

import android.os.SystemClock
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdb.app.base.common.Cache
import pdb.app.base.ui.BaseViewModel
import pdb.app.repo.board.BoardDetailData
import kotlinx.coroutines.flow.StateFlow
import unnamed.BoardDetailState
import unnamed.BoardRepository
import com.google.gson.reflect.TypeToken
import unnamed.JsonParser
import unnamed.LoadState
import unnamed.Logger3
import kotlinx.coroutines.flow.MutableStateFlow
import unnamed.StateFlows
import unnamed.hasError

private const val TAG = "BoardWikiDetailViewModel"

class BoardWikiDetailViewModel : BaseViewModel() {
    private val repo = BoardRepository()
    private val mutableState: MutableStateFlow<BoardDetailState> = StateFlows.create(BoardDetailState(null))
    /**
     * Read-only view of mutableState, so only this class can change the state.
     */
    val uiState: StateFlow<BoardDetailState> = mutableState

    /**
     * Each call starts a new coroutine and is not cancelled by later calls, so overlapping calls
     * for different ids can interleave their emissions.
     */
    fun loadBoard(boardId: String) {
        viewModelScope.launch {
            try {
                // Key is per board, e.g. board "42" reads and writes "board_detail_info_42".
                val cacheKey = "board_detail_info_${boardId}"
                mutableState.value =
                    BoardDetailState(
                        boardDetailData = null,
                        state = LoadState.LOADING
                    )
                // Show the cached copy first, then refresh from the repository
                val data = withContext(Dispatchers.IO) {
                    // true selects the LRU cache branch, not the file under the cache directory.
                    loadFromCache(
                        true,
                        Cache.Type.RESPONSE,
                        cacheKey
                    )
                }
                // On a cache miss the state stays LOADING until the fetch finishes.
                if (data != null) {
                    mutableState.value = BoardDetailState(
                        boardDetailData = data,
                        state = LoadState.SUCCESS,
                        posts = data.topUserPosts
                    )
                }
                val result = repo.fetchBoard(boardId)
                // On error the state carries null data, so a cached copy emitted above is no
                // longer shown.
                if (result.error.hasError(false)) {
                    mutableState.value = BoardDetailState(
                        boardDetailData = null,
                        state = LoadState.ERROR
                    )
                } else {
                    mutableState.value = BoardDetailState(
                        boardDetailData = result.data,
                        state = LoadState.SUCCESS,
                        posts = result.data.topUserPosts
                    )
                    // The cache is written only after a successful fetch and after the state has
                    // been updated.
                    Cache.storeToCache(
                        result.data,
                        Cache.Type.RESPONSE,
                        cacheKey
                    )
                }
            } catch (e: Throwable) {
                // This also catches failures in storeToCache, which turn an already emitted
                // SUCCESS into ERROR.
                Logger3.error(TAG, e)
                mutableState.value = BoardDetailState(
                    boardDetailData = null,
                    state = LoadState.ERROR
                )
            }
        }
    }

    /**
     * Returns the cached board parsed from JSON, or null on a miss or on any failure, timing the
     * read for the debug log.
     */
    private suspend fun loadFromCache(
        withLRU: Boolean,
        type: Cache.Type,
        filename: String,
    ): BoardDetailData? {
        try {
            val start = SystemClock.uptimeMillis()
            val info: String? = if (withLRU) {
                val cache = Cache.getLruCache(type)
                cache.get(filename)
            } else {
                val file = File(Cache.getCacheDir2(type, false), filename)
                if (!file.exists()) {
                    null
                } else {
                    file.inputStream().use {
                        String(it.readBytes())
                    }
                }
            }
            val gson = JsonParser.getGson()
            // Null here means an LRU miss or a missing file; both mean no cached data.
            if (info == null) {
                return null
            }
            val result = gson.fromJson<BoardDetailData>(info, BoardDetailTypeToken().type)
            Logger3.debug("Cache") { "loadFromCache $type [$filename] cost = ${SystemClock.uptimeMillis() - start}, obj = $result" }
            return result
        } catch (e: Throwable) {
            Logger3.error("Cache", e)
            return null
        }
    }

    /**
     * Subclass that captures the generic type BoardDetailData for Gson's fromJson.
     */
    private class BoardDetailTypeToken : TypeToken<BoardDetailData>()
}
