/*
 * Replaces only the load status in the group-info UI state with LoadState.NONE and keeps every
 * other field of the copy.
 */
package pdb.app.chat.groups

import unnamed.LoadState
import unnamed.withValue

internal object ClearStatusUpdate :
    (ManageGroupInfoViewModel.UiState) -> ManageGroupInfoViewModel.UiState {
    override fun invoke(uiState: ManageGroupInfoViewModel.UiState): ManageGroupInfoViewModel.UiState {
        return uiState.copy(
            state = withValue(uiState.state, LoadState.NONE),
        )
    }
}
