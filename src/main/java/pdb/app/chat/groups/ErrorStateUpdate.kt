/*
 * A state reducer that sets the load state to ERROR through withValue and leaves the other UiState
 * fields as they are.
 */
package pdb.app.chat.groups

import pdb.app.chat.groups.ManageGroupInfoViewModel.UiState
import unnamed.LoadState
import unnamed.withValue

object ErrorStateUpdate : (UiState) -> UiState {
  override fun invoke(uiState: UiState): UiState =
    uiState.copy(state = uiState.state.withValue(LoadState.ERROR))
}
