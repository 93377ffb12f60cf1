package pdb.app.chat.groups

import pdb.app.chat.groups.ManageGroupInfoViewModel.UiState
import unnamed.withValue

/**
 * Sets showRelateAlert to false and keeps every other UiState field as it is.
 */
internal object ClearLoadingFlag : (UiState) -> UiState {
    override fun invoke(emitUpdate: UiState): UiState {
        return emitUpdate.copy(
            showRelateAlert = emitUpdate.showRelateAlert.withValue(
                newValue = false,
            ),
        )
    }
}
