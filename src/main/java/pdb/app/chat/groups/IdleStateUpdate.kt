package pdb.app.chat.groups

import pdb.app.chat.groups.ManageGroupInfoViewModel.UiState
import unnamed.LoadStatus
import unnamed.withValue

/**
 * Resets the load status to NONE and keeps every other UiState field.
 */
object IdleStateUpdate : (UiState) -> UiState {
  override fun invoke(emitUpdate: UiState): UiState =
    emitUpdate.copy(state = emitUpdate.state.withValue(LoadStatus.NONE))
}
