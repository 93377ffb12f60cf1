/*
 * Provides board data to the rest of the app, mostly as thin suspend pass-throughs to three
 * services created lazily from the ApiProvider factory. One board's basic data is also kept in a
 * StateFlow. loadBoard fills it first from a response cache, read off the main thread, then from
 * the network, and writes fresh results back to the cache. Failures become an error state only
 * when nothing is shown yet. updateJoinState edits the held data and re-posts it.
 */
package unnamed

import android.os.SystemClock
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import java.io.File
import pdb.app.base.common.Cache
import pdb.app.network.Result
import pdb.app.network.bean.ID
import pdb.app.repo.board.BasicBoardData
import pdb.app.repo.board.BasicBoardInfoResult
import pdb.app.repo.board.BoardDetailData
import pdb.app.repo.board.BoardJoinMessage
import pdb.app.repo.board.BoardSourceReqBody
import pdb.app.repo.board.JoinBoardInfo
import pdb.app.repo.board.JoinBoardResult

class BoardRepository {
  private val tag by lazy {
    javaClass.simpleName
  }
  private val boardService by lazy {
    ApiProvider.getFactory().create(BoardApi::class.java)
  }
  private val boardLocal by lazy {
    ApiProvider.getFactory().create(PostService::class.java)
  }
  private val loader by lazy {
    ApiProvider.getFactory().create(FeedApi::class.java)
  }
  /**
   * Starts with a null result. Only loadBoard and updateJoinState write it, and callers observe it
   * read-only through boardStateFlow.
   */
  private val boardState = MutableStateFlow(ResultState<BasicBoardData>(null))
  val boardStateFlow: StateFlow<ResultState<BasicBoardData>> = boardState

  suspend fun loadBoardBySource(url: String) = boardLocal.getCanMakePost(url)

  suspend fun submitBoardSource(
    requestUrl: String,
    identifier: String
  ): Result<ID> = boardService.submitBoardSource(BoardSourceReqBody(requestUrl, identifier))

  suspend fun fetchBoard(source: String): Result<BoardDetailData> = boardService.fetchBoard(source)

  suspend fun fetchBoardPage(board: String): BasicBoardInfoResult = boardService.fetchBoardPage(board)

  suspend fun fetchBoardStatus(board: String): Result<JoinBoardInfo> =
    boardService.fetchBoardStatus(board)

  /**
   * A null message is sent as an empty string inside BoardJoinMessage.
   */
  suspend fun joinBoard(board: String, message: String?): JoinBoardResult =
    boardService.joinBoard(board, BoardJoinMessage(message ?: ""))

  suspend fun loadBoard(board: String) {
    // The cache entry is per board, e.g. board "42" uses key "board_basic_42".
    val key = "board_basic_$board"
    val cacheType = Cache.Type.RESPONSE
    try {
      // The cache and the loading state are used only when nothing is held yet, so a reload keeps
      // the current data visible instead of flashing a loading state.
      if (boardState.value.result == null) {
        boardState.value = ResultState.loading()
        // Reading and parsing run on the IO dispatcher. Any throwable there is logged and treated
        // as a cache miss, so a broken entry never stops the network fetch below.
        val cache = withContext(Dispatchers.IO) {
          val start = SystemClock.uptimeMillis()
          try {
            val str = if (true) {
              Cache.getLruCache(cacheType).get(key)
            } else {
              val file = File(Cache.getCacheDir2(cacheType, false), key)
              if (!file.exists()) {
                null
              } else {
                file.inputStream().use { input -> input.readBytes().toString(Charsets.UTF_8) }
              }
            }
            val gson = JsonParser.getGson()
            val type = BasicBoardDataType()
            if (str != null) {
              // The TypeToken subclass carries the generic type Gson needs to build
              // BasicBoardData.
              val result = gson.fromJson<BasicBoardData>(str, type.type)
              Logger3.debug("Cache") {
                "loadFromCache $cacheType [$key] cost = ${SystemClock.uptimeMillis() - start}, obj = $result"
              }
              return@withContext result
            }
            null
          } catch (e: Throwable) {
            Logger3.error("Cache", e)
            null
          }
        }
        if (cache != null) {
          boardState.value = ResultState.success(cache)
        }
      }
      // The network fetch runs even after a cache hit, so cached data is always followed by a
      // refresh attempt.
      val pageResult: BasicBoardInfoResult = boardService.fetchBoardPage(board)
      // On a reported error, any data already shown (possibly from the cache) is kept, and only an
      // empty state turns into an error.
      if (ErrorHandler.isError(pageResult.error, true, false)) {
        if (boardState.value.result == null) {
          boardState.value = ResultState.error()
        }
      } else {
        val resultData = pageResult.data.board
        boardState.value = ResultState.success(resultData)
        // The fresh result is saved under the same key, so the next cold load can show it at once.
        Cache.storeToCache(resultData, cacheType, key)
      }
    } catch (t: Throwable) {
      Logger3.error(tag, t)
      if (boardState.value.result == null) {
        boardState.value = ResultState.error()
      }
    }
  }

  /**
   * Null board, avatar and message become empty strings, group is passed through as given, and
   * width defaults to 10.
   */
  suspend fun submitBoardForm(
    board: String?,
    avatar: String?,
    group: String?,
    message: String?,
    width: Int = 10
  ) = loader.getBoardPosts(board.orEmpty(), avatar.orEmpty(), group, message.orEmpty(), width)

  /**
   * This does nothing when no data is held. Otherwise it mutates the held object in place and
   * wraps it in a new success state for collectors.
   */
  fun updateJoinState(status: Int) {
    val data = boardState.value.result ?: return
    data.updateJoinState(status)
    boardState.value = ResultState.success(data)
  }

  private class BasicBoardDataType : TypeToken<BasicBoardData>()
}
