package pdb.app.chat.groups

import pdb.app.chat.groups.ManageGroupInfoViewModel.UiState
import unnamed.LoadState
import unnamed.withValue

/**
 * Returns a copy of the state with its load state set to LoadState.NONE through withValue,
 * carrying every other field over unchanged.
 */
internal object ResetStatus : (UiState) -> UiState {
    override fun invoke(emitUpdate: UiState): UiState {
        return emitUpdate.copy(
            state = emitUpdate.state.withValue(
                value = LoadState.NONE,
            ),
        )
    }
}
