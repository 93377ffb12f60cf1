/*
 * Stateless reducer that copies the UI state with its load state set to NONE.
 */
package pdb.app.chat.groups

import pdb.app.chat.groups.ManageGroupInfoViewModel.UiState
import unnamed.LoadState
import unnamed.withValue

object NoneStateUpdate : (UiState) -> UiState {
    override fun invoke(uiState: UiState) = uiState.copy(
        state = uiState.state.withValue(LoadState.NONE)
    )
}
