/*
 * Stateless reducer that copies the UI state with its load state set to LOADING.
 */
package pdb.app.chat.groups

import pdb.app.chat.groups.ManageGroupInfoViewModel.UiState
import unnamed.LoadState
import unnamed.withValue

object LoadingStateUpdate : (UiState) -> UiState {
    override fun invoke(it: UiState) = it.copy(
        state = it.state.withValue(LoadState.LOADING)
    )
}
