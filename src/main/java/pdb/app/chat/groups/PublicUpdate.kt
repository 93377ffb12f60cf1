/*
 * Reducer that copies the UI state with its isPublic field set to the given flag.
 */
package pdb.app.chat.groups

import pdb.app.chat.groups.ManageGroupInfoViewModel.UiState
import unnamed.withValue

class PublicUpdate(private val isPublic: Boolean) : (UiState) -> UiState {
    override fun invoke(uiState: UiState) = uiState.copy(
        isPublic = uiState.isPublic.withValue(isPublic)
    )
}
