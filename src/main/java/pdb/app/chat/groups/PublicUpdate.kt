package pdb.app.chat.groups

import pdb.app.chat.groups.ManageGroupInfoViewModel.UiState
import unnamed.withValue

/**
 * Reducer that replaces only isPublic; other UiState fields are copied unchanged.
 */
class PublicUpdate(private val isPublic: Boolean) : (UiState) -> UiState {
    override fun invoke(it: UiState) = it.copy(
        isPublic = it.isPublic.withValue(isPublic)
    )
}
