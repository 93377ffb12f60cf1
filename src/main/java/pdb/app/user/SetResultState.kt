/*
 * Reducer that discards the incoming UiState and returns a fresh one: SUCCESS only when success is
 * true, while false and null both give ERROR.
 */
package pdb.app.user

import unnamed.LoadState
import unnamed.LoadState.ERROR

internal class SetResultState(private val success: Boolean?) : (HomeUserProfileViewModel.UiState) -> HomeUserProfileViewModel.UiState {
    override fun invoke(emitUiState: HomeUserProfileViewModel.UiState): HomeUserProfileViewModel.UiState {
        return HomeUserProfileViewModel.UiState(
            loadState = if(success == true)  LoadState.SUCCESS else ERROR
        )
    }
}
