/*
 * Writes the public-group flag into the group-info UI state.
 */
package pdb.app.chat.groups

import unnamed.withValue

internal class PublicFlagUpdate(private val publicFlag: Boolean) :
    (ManageGroupInfoViewModel.UiState) -> ManageGroupInfoViewModel.UiState {
    override fun invoke(uiState: ManageGroupInfoViewModel.UiState): ManageGroupInfoViewModel.UiState {
        // Stores the inverse of the flag it was given, so PublicFlagUpdate(true) leaves isPublic
        // holding false.
        return uiState.copy(isPublic = withValue(uiState.isPublic, !publicFlag))
    }
}
