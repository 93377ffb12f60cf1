/*
 * Pages through the boards a user has joined using BoardApi, keeping the cursor, an end flag and
 * the accumulated list between calls. Each loadBoards call emits LOADING and then ERROR, or the
 * state for the page it fetched. The running list goes to boardsState, and the total from the
 * first page goes to totalCountState.
 */
package pdb.app.user.activity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import pdb.app.base.ui.PagingState
import pdb.app.common.UserContext
import pdb.app.common.UserViewModel
import pdb.app.repo.board.Board
import unnamed.ApiProvider
import unnamed.BoardApi
import unnamed.LoadState
import unnamed.hasError
import unnamed.toLoadState

class PDBUserCommunityViewModel : UserViewModel() {

    private class BoardApiFactory : () -> BoardApi {
        override fun invoke(): BoardApi = ApiProvider.retrofit().create(BoardApi::class.java)
    }

    private var nextCursor: String? = null

    private var noMore = false

    private val boardApi by lazy(BoardApiFactory())

    // 总数。一般来说要展示总数，就要从第1页开始加载。
    private val totalCountFlow = MutableStateFlow<Int?>(null)
    val totalCountState: StateFlow<Int?> = totalCountFlow

    // 实际已经获取的数据
    private val boards = mutableListOf<Board>()

    private val boardsFlow = MutableStateFlow(emptyList<Board>())
    val boardsState: StateFlow<List<Board>> = boardsFlow

    /**
     * 加载（或刷新）加入的社群列表
     */
    fun loadBoards(userId: String): Flow<PagingState> = flow {
        // After a page reports no more data, later calls emit NO_MORE without making a request.
        if (noMore) {
            emit(PagingState(null, LoadState.NO_MORE))
            return@flow
        }
        // True when the requested user is the current user; those boards are copied with load =
        // true.
        val isRefresh = UserContext.isCurrentUser(userId)
        emit(PagingState(null, LoadState.LOADING))
        val result = boardApi.fetchBoards(null, nextCursor, userId)
        if (result.error.hasError(showToast = false)) {
            emit(PagingState(null, LoadState.ERROR))
            return@flow
        }
        noMore = result.data.cursor.isNoMore
        // A null cursor marks the first page, so the total is only taken from that response.
        if (nextCursor == null) {
            totalCountFlow.value = result.data.total
        }
        var data = result.data.result.orEmpty()
        if (isRefresh) {
            data = data.map { it.copy(load = true) }
        }
        boards += data
        boardsFlow.value = boards.toList()
        nextCursor = result.data.cursor.nextCursor
        // Emits only this page's boards, while boardsState carries the whole accumulated list.
        emit(PagingState(data, result.toLoadState(boards)))
    }

    /**
     * Lets the next loadBoards start from the first page again; boardsState keeps its last value
     * until that load completes.
     */
    fun reset() {
        boards.clear()
        nextCursor = null
    }

}
