/*
 * Returns a copy of the UI state with showRelateAlert set to false through withValue, carrying
 * every other field over unchanged.
 */
package pdb.app.chat.groups

import pdb.app.chat.groups.ManageGroupInfoViewModel.UiState
import unnamed.withValue

internal object ClearLoadingFlag : (UiState) -> UiState {
    override fun invoke(uiState: UiState): UiState {
        return uiState.copy(
            showRelateAlert = uiState.showRelateAlert.withValue(
                newValue = false,
            ),
        )
    }
}
