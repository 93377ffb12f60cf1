/*
 * Reducer that copies the UI state with its name field set to the given name.
 */
package pdb.app.chat.groups

import pdb.app.chat.groups.ManageGroupInfoViewModel.UiState
import unnamed.withValue

class NameUpdate(private val name: String) : (UiState) -> UiState {
    override fun invoke(uiState: UiState) = uiState.copy(name = uiState.name.withValue(name))
}
