/*
 * Returns a UState copy whose irlState is set through withValue to LoadState.LOADING, with every
 * other field unchanged.
 */
package pdb.app.user

import unnamed.LoadState
import unnamed.withValue

internal class LoadingStateUpdate : (HomeUserProfileViewModel.UState) -> HomeUserProfileViewModel.UState {
    override fun invoke(updateState: HomeUserProfileViewModel.UState): HomeUserProfileViewModel.UState =
        updateState.copy(
            irlState = updateState.irlState.withValue(LoadState.LOADING),
        )
}
