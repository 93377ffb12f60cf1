/*
 * Sets unbanState directly to LOADING, with no withValue wrapping, and leaves the other fields
 * unchanged.
 */
package pdb.app.chat.groups

import unnamed.LoadState

internal object ResetLoadingUpdate :
    (ManageGroupInfoViewModel.UiState) -> ManageGroupInfoViewModel.UiState {
    override fun invoke(uiState: ManageGroupInfoViewModel.UiState): ManageGroupInfoViewModel.UiState {
        return uiState.copy(unbanState = LoadState.LOADING)
    }
}
