/*
 * Marks the group-info load as successful and sets isPublic to the given flag in one copy, so
 * observers never see one change without the other.
 */
package pdb.app.chat.groups

import unnamed.LoadState
import unnamed.withValue

internal class SuccessStatusUpdate(private val publicFlag: Boolean) :
    (ManageGroupInfoViewModel.UiState) -> ManageGroupInfoViewModel.UiState {
    override fun invoke(uiState: ManageGroupInfoViewModel.UiState): ManageGroupInfoViewModel.UiState {
        val value = withValue(uiState.isPublic, publicFlag)
        return uiState.copy(
            state = withValue(uiState.state, LoadState.SUCCESS),
            isPublic = value
        )
    }
}
