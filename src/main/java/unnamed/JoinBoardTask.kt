package unnamed

import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showSuccessMessage
import pdb.app.repo.board.BoardJoinMessage
import pdb.app.wording.R

/**
 * Joins a board in the background (posted to the user's task tracker), the counterpart of
 * [LeaveBoardTask]. The board is shown as joined at once (EventData state 2); a board that needs
 * approval reports pending (1) when the answer comes back, and a failure restores "none" (0).
 */
data class JoinBoardTask(
    val boardItem: FeedItemEvent,
    val fromIndex: Int = -1,
    val message: String = "",
    override val id: String = boardItem.id,
    override val retryIfError: Boolean = false,
    override val oneshot: Boolean = true,
) : ReadTask {

    override suspend fun execute(firstRun: Boolean) {
        EventBusPoster.post(EventData(boardItem.id, 2, fromIndex))
        val api = ApiClient.retrofit().create(BoardApi::class.java)
        val resp = api.joinBoard(boardItem.id, BoardJoinMessage(message))
        if (resp.error.showError(false)) {
            resp.error.showError()
            throw ApiError(null, resp.error)
        }
        if (resp.data.needApprove) {
            EventBusPoster.post(EventData(boardItem.id, 1, fromIndex))
        }
    }

    override fun onSuccess() {
        val context = AppContextProvider.appContext()
        AppToast.showSuccessMessage(context.getString(R.string.common_joined) + " " + boardItem.name())
    }

    override fun onError(t: Throwable) {
        EventBusPoster.post(EventData(boardItem.id, 0, fromIndex))
        if (t !is ApiError) {
            t.logError()
        }
    }
}
