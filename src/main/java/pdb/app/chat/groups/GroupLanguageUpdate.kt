/*
 * Reducer that copies the UI state with its language field set to the group language via
 * withValue.
 */
package pdb.app.chat.groups

import pdb.app.chat.groups.ManageGroupInfoViewModel.UiState
import pdb.app.network.Language
import unnamed.withValue

class GroupLanguageUpdate(
    private val groupLanguage: Language
) : (UiState) -> UiState {
    override fun invoke(uiState: UiState) = uiState.copy(
        language = uiState.language.withValue(groupLanguage)
    )
}
