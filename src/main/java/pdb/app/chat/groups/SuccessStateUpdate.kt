/*
 * A state reducer that sets the load state to SUCCESS through withValue and keeps the other
 * UiState fields, including any search result.
 */
package pdb.app.chat.groups

import pdb.app.chat.groups.ManageGroupInfoViewModel.UiState
import unnamed.LoadState
import unnamed.withValue

object SuccessStateUpdate : (UiState) -> UiState {
  override fun invoke(uiState: UiState): UiState =
    uiState.copy(
      state = uiState.state.withValue(LoadState.SUCCESS),
    )
}
