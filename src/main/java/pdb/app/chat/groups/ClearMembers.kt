/*
 * Empties the manager list and clears the pending manager operation in a fresh copy of the state.
 */
package pdb.app.chat.groups

import pdb.app.chat.groups.ManageGroupInfoViewModel.UiState

internal object ClearMembers : (UiState) -> UiState {
    override fun invoke(uiState: UiState): UiState {
        return uiState.copy(managerList = emptyList(), managerOp = null)
    }
}
