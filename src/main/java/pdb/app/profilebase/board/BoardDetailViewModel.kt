/*
 * Runs the board detail screen's data loading. Each loadBoard call first cancels the coroutines
 * from the previous call. It then starts four: one loads the board, one watches the event bus for
 * this board's join-state changes, one fills postState, and one fetches the share link. Every job
 * is added to the jobs list through trackJob, so the next loadBoard can cancel it.
 */
package pdb.app.profilebase.board

import androidx.lifecycle.launch
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import pdb.app.repo.post.CanMakePostData
import unnamed.ApiProvider
import unnamed.EventBusPoster
import unnamed.EventData
import unnamed.GroupType
import unnamed.ShareLinkApi
import unnamed.isFailed

class BoardDetailViewModel : BaseBoardViewModel(true) {

    val uiState = repo.boardStateFlow

    /**
     * This all-false default holds until a load succeeds. A failed result returns early and keeps
     * the last value.
     */
    private val _postState = MutableStateFlow(CanMakePostData(false, "", false, false))
    val postState: StateFlow<CanMakePostData> = _postState

    var shareLink: String? = null
        private set

    private val jobs = mutableListOf<Job>()

    /**
     * Each job tracked here is cancelled by the next loadBoard call, including jobs started by a
     * direct loadShareLink call.
     */
    fun Job.trackJob() {
        jobs.add(this)
    }

    fun loadBoard(id: String) {
        loadBoard(id, "new2")
        jobs.forEach { it.cancel() }
        jobs.clear()
        launch {
            repo.loadBoard(id)
        }.trackJob()

        launch {
            EventBusPoster.watch {
                if (it is EventData && id == it.boardId()) {
                    repo.updateJoinState(it.joinState())
                }
            }
        }.trackJob()

        launch {
            val result = repo.loadBoardBySource(id)
            if (result.error.isFailed(false)) return@launch
            _postState.value = result.data
        }.trackJob()

        loadShareLink(boardId)
    }

    fun loadShareLink(subcategoryId: String) {
        launch {
            val result = ApiProvider.retrofit().create(ShareLinkApi::class.java)
                .getShareLink(GroupType.BOARD.text, subcategoryId)
            // When no link is found, shareLink keeps its earlier value.
            if (result.data.found) {
                shareLink = result.data.link()
            }
        }.trackJob()
    }
}
