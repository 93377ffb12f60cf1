/*
 * Loads one board's join info into boardState and sends a join request for that same board.
 * loadBoard must run first because it stores the board id that submitJoin reads; without it
 * submitJoin returns at once. The two calls report through separate states: loading the board
 * updates boardState, while submitting updates the inherited load state. After a successful join,
 * submitJoin shows a toast and posts an EventBus event for the board.
 */
package pdb.app.profilebase.board.join

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import pdb.app.base.R.drawable
import pdb.app.base.toast.AppToast
import pdb.app.base.ui.BaseViewModel
import pdb.app.repo.board.JoinBoardInfo
import pdb.app.wording.R.string
import unnamed.AppContext
import unnamed.AppLogger
import unnamed.BoardRepository
import unnamed.EventBus
import unnamed.EventData
import unnamed.LoadState
import unnamed.ResultState
import unnamed.hasError
import unnamed.setFailed
import unnamed.setSuccess
import unnamed.setLoading
import unnamed.reportError

private const val TAG = "JoinBoardViewModel"

class JoinBoardViewModel : BaseViewModel() {

    /**
     * Set by loadBoard and read by submitJoin; while it is null, submitJoin launches but does
     * nothing.
     */
    private var boardId: String? = null
    private val repository = BoardRepository()

    private val mutableState = MutableStateFlow(ResultState<JoinBoardInfo>())
    val boardState: StateFlow<ResultState<JoinBoardInfo>> = mutableState

    /**
     * The id is stored before the coroutine starts, so submitJoin can use it even while the fetch
     * is still running. Each call launches its own coroutine, so with overlapping calls the last
     * one to finish sets the final state.
     */
    fun loadBoard(boardId: String) {
        this.boardId = boardId
        viewModelScope.launch {
            try {
                mutableState.setLoading()
                val response = repository.fetchBoardStatus(boardId)
                // An error response ends the load as failed and never reaches setSuccess.
                if (response.error.hasError(false)) {
                    mutableState.setFailed()
                    return@launch
                }
                mutableState.setSuccess(response.data)
            } catch (e: Throwable) {
                AppLogger.logError(TAG, e)
                mutableState.setFailed()
            }
        }
    }

    /**
     * @param reason 申请加入原因
     */
    fun submitJoin(reason: String?, fromIndex: Int) {
        viewModelScope.launch {
            // The id is read when the coroutine runs, so it is whichever board loadBoard set most
            // recently.
            val boardId = boardId ?: return@launch
            try {
                state.value = LoadState.LOADING
                val response = repository.joinBoard(boardId, reason)
                if (response.error.hasError()) {
                    state.value = LoadState.ERROR
                    return@launch
                }
                val toast = AppToast.newBuilder()
                    .setStyle(drawable.ic_done)
                if (!reason.isNullOrBlank()) {
                    EventBus.post(
                        EventData(
                            boardId,
                            1,
                            fromIndex
                        )
                    )
                    toast.setText(string.board_joined_sent)
                } else {
                    // The name comes from the last result in boardState and falls back to empty
                    // when no board has loaded successfully.
                    val boardName = boardState.value.result?.name.orEmpty()
                    toast.setContent(AppContext.appContext.getString(string.welcome_to_x, boardName))
                    EventBus.post(
                        EventData(
                            boardId,
                            2,
                            fromIndex
                        )
                    )
                }
                // The toast is shown and the event posted before the state turns SUCCESS, so
                // observers of SUCCESS see a finished join.
                toast.showIfAllowed()
                state.value = LoadState.SUCCESS
            } catch (e: Throwable) {
                e.reportError()
                AppLogger.logError(TAG, e)
                state.value = LoadState.ERROR
            }
        }
    }
}
