package pdb.app.chat.groups

import pdb.app.chat.groups.ManageGroupInfoViewModel.UiState
import unnamed.LoadStatus
import unnamed.withValue

/**
 * Sets LOADING and leaves the rest of UiState unchanged.
 */
object LoadingStateUpdate : (UiState) -> UiState {
  override fun invoke(emitUpdate: UiState): UiState =
    emitUpdate.copy(state = emitUpdate.state.withValue(LoadStatus.LOADING))
}
