/*
 * A state reducer that sets the load state back to NONE through withValue and leaves the other
 * UiState fields unchanged.
 */
package pdb.app.chat.groups

import pdb.app.chat.groups.ManageGroupInfoViewModel.UiState
import unnamed.LoadState
import unnamed.withValue

object IdleStateUpdate : (UiState) -> UiState {
  override fun invoke(uiState: UiState): UiState =
    uiState.copy(state = uiState.state.withValue(LoadState.NONE))
}
