/*
 * Joins a board as a one-shot task. It first posts an event with the board id and list position,
 * then calls the join endpoint with an empty message. An error in the response body is reported
 * and thrown as ApiError. onError posts a type 0 event for the same board and position, and
 * onSuccess tracks a board view and shows a welcome toast.
 */
package unnamed

import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showSuccessMessage
import pdb.app.common.track.Track
import pdb.app.repo.board.BoardJoinMessage
import pdb.app.wording.R

data class JoinBoardDirectTask(
    val boardItem: BoardItem,
    val fromIndex: Int = -1,
    override val id: String = boardItem.id,
    override val retryIfError: Boolean = false,
    override val oneshot: Boolean = true,
) : ReadTask {

    override suspend fun execute(retry: Boolean) {
        EventBusPoster.post(
            EventData(
                boardItem.id,
                position = fromIndex,
            )
        )
        val api = ApiProvider.retrofit().create(BoardApi::class.java)
        val response = api.joinBoard(
            boardItem.id, BoardJoinMessage(
                message = ""
            )
        )
        // A refusal inside the response body fails the task, so onError takes the join back.
        if (response.error.hasError()) {
            response.error.reportError()
            throw ApiError(response.error.message, response.error)
        }
    }

    override fun onError(t: Throwable) {
        EventBusPoster.post(
            EventData(
                boardItem.id,
                type = 0,
                position = fromIndex
            )
        )
        // ApiError was already reported in execute, so only other failures are reported here.
        if (t !is ApiError) {
            t.reportException()
        }
    }

    override fun onSuccess() {
        Track.instance.boardView(boardItem.id, boardItem.name())
        AppToast.showSuccessMessage(
            appContext().getString(R.string.welcome_to_x, boardItem.name())
        )
    }
}
