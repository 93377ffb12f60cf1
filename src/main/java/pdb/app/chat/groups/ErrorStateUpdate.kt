package pdb.app.chat.groups

import pdb.app.chat.groups.ManageGroupInfoViewModel.UiState
import unnamed.LoadStatus
import unnamed.withValue

/**
 * Sets ERROR only; search results and member data are kept.
 */
object ErrorStateUpdate : (UiState) -> UiState {
  override fun invoke(emitUpdate: UiState): UiState =
    emitUpdate.copy(state = emitUpdate.state.withValue(LoadStatus.ERROR))
}
