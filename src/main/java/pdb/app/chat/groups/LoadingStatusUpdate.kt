/*
 * Sets the group-info load status to LoadState.LOADING through withValue and leaves all other
 * state fields as they were.
 */
package pdb.app.chat.groups

import unnamed.LoadState
import unnamed.withValue

internal object LoadingStatusUpdate :
    (ManageGroupInfoViewModel.UiState) -> ManageGroupInfoViewModel.UiState {
    override fun invoke(uiState: ManageGroupInfoViewModel.UiState): ManageGroupInfoViewModel.UiState {
        return uiState.copy(state = withValue(uiState.state, LoadState.LOADING))
    }
}
