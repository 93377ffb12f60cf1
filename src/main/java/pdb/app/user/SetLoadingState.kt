/*
 * Reducer that discards the incoming UiState and returns a fresh one whose loadState is LOADING.
 */
package pdb.app.user

import unnamed.LoadState.LOADING

internal object SetLoadingState : (HomeUserProfileViewModel.UiState) -> HomeUserProfileViewModel.UiState {
    override fun invoke(emitUiState: HomeUserProfileViewModel.UiState): HomeUserProfileViewModel.UiState {
        return HomeUserProfileViewModel.UiState(
            loadState = LOADING
        )
    }
}
