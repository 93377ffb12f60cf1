/*
 * Holds the status of the user's page in a StateFlow that initPage fills; initPage also stores the
 * user id that every later request uses, so it has to run first. activatePage reports its outcome
 * in createPageResult and, when the server returns a status, replaces the shown one. The four
 * switch methods each change one field of the loaded status, send the whole copy and show it only
 * after the request succeeded.
 */
package pdb.app.user.pdbpage

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import pdb.app.common.UserViewModel
import pdb.app.network.checkError
import pdb.app.repo.pdbpage.PDBPageStatus
import pdb.app.user.PdbPageApiProvider
import unnamed.LoadState
import unnamed.ResultState

/** My PDB page: its status (null from the server means no page yet), creating it, its switches and clearing its votes. */
class PDBPageIntroduceViewModel : UserViewModel() {

    private val api by lazy { PdbPageApiProvider() }

    /**
     * Empty until initPage runs.
     */
    private var userId = ""

    private val _status = MutableStateFlow(ResultState<PDBPageStatus>())
    val status: StateFlow<ResultState<PDBPageStatus>> = _status

    private val _createPageResult = MutableStateFlow(ResultState<Boolean>())
    val createPageResult: StateFlow<ResultState<Boolean>> = _createPageResult

    fun initPage(userId: String) {
        this.userId = userId
        // The previous status is kept while loading, so the switches do not blank out.
        _status.value = ResultState.loading(_status.value.result)
        // Any exception from the request or from checkError ends in onFailure and becomes an error
        // state.
        viewModelScope.launch {
            runCatching {
                val result = api.getPage(userId)
                result.error.checkError()
                // A null body is shown as a successful all-false status.
                result.data ?: PDBPageStatus(false, false, "", false, false)
            }.onSuccess { _status.value = ResultState.success(it) }
                .onFailure { _status.value = ResultState.error() }
        }
    }

    fun activatePage() {
        _createPageResult.value = ResultState.loading()
        viewModelScope.launch {
            runCatching {
                val result = api.addPage(userId)
                result.error.checkError()
                result.data
            }.onSuccess {
                // createPageResult is true only when a status came back; a null body yields
                // success(false) and leaves the status as it was.
                if (it != null) _status.value = ResultState.success(it)
                _createPageResult.value = ResultState.success(it != null)
            }.onFailure { _createPageResult.value = ResultState(false, LoadState.ERROR) }
        }
    }

    fun updatePageStatus(enabled: Boolean) = update { it.copy(pdbPageStatus = enabled) }

    fun updatePageContributorStatus(enabled: Boolean) = update { it.copy(pdbCommentAccess = enabled) }

    fun updatePageVotingStatus(enabled: Boolean) = update { it.copy(pdbAllowVoting = enabled) }

    fun updatePageAccessStatus(enabled: Boolean) = update { it.copy(pdbPublicAccess = enabled) }

    /** Sends the whole changed status; the switches follow once the server took it. */
    private fun update(change: (PDBPageStatus) -> PDBPageStatus) {
        // Without a loaded status nothing is sent.
        val current = _status.value.result ?: return
        // The copy sent to the server, with updateCheckWithAnim set to true, is exactly what
        // becomes the new status on success.
        val next = change(current).copy(updateCheckWithAnim = true)
        viewModelScope.launch {
            // A failed update is ignored, so the switches stay on the old status.
            runCatching { api.updatePage(userId, next).error.checkError() }
                .onSuccess { _status.value = ResultState.success(next) }
        }
    }

    /**
     * Nothing is caught here; failures reach the caller.
     */
    suspend fun clearAllVotes() {
        api.deletePageVotes(userId).error.checkError()
    }
}
