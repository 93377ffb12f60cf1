/*
 * Leaves a board through BoardApi as a one-shot task keyed by the board id. It posts an EventData
 * before the request and another with a different code on failure, and it shows a toast with the
 * board name on success.
 */
package unnamed

import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showSuccessMessage
import pdb.app.network.ServiceFactory
import pdb.app.network.bean.NoDataResult
import pdb.app.wording.R

data class LeaveBoardTask(
    val boardItem: BoardItem,
    val fromIndex: Int = -1,
    override val id: String = boardItem.id,
    override val retryIfError: Boolean = false,
    override val oneshot: Boolean = true,
) : ReadTask {

    override suspend fun execute(firstRun: Boolean) {
        // Code 0 is posted before the request is made; onError posts code 2 for the same board and
        // fromIndex.
        EventBusPoster.post(EventData(boardItem.id, 0, fromIndex))
        val api = ServiceFactory.retrofit().create(BoardApi::class.java)
        val boardId = boardItem.id
        val resp: NoDataResult = api.leaveBoard(boardId)
        // The error is shown and then rethrown as ApiError, so onError does not log it a second
        // time.
        if (resp.error.showError(false)) {
            resp.error.showError()
            throw ApiError(resp.error.message, resp.error)
        }
    }

    override fun onSuccess() {
        val context = AppContextProvider.appContext()
        val text = context.getString(R.string.left_x, boardItem.name())
        AppToast.showSuccessMessage(text)
    }

    override fun onError(t: Throwable) {
        EventBusPoster.post(EventData(boardItem.id, 2, fromIndex))
        if (t !is ApiError) {
            t.logError()
        }
    }
}
