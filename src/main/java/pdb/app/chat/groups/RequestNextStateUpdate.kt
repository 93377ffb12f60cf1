/*
 * A state reducer that sets the load state to REQUEST_NEXT through withValue and leaves the other
 * UiState fields unchanged.
 */
package pdb.app.chat.groups

import pdb.app.chat.groups.ManageGroupInfoViewModel.UiState
import unnamed.LoadState
import unnamed.withValue

object RequestNextStateUpdate : (UiState) -> UiState {
  override fun invoke(uiState: UiState): UiState =
    uiState.copy(state = uiState.state.withValue(LoadState.REQUEST_NEXT))
}
