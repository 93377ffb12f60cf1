/*
 * Returns a UState copy whose irlState is set through withValue to LoadState.ERROR, with every
 * other field copied unchanged.
 */
package pdb.app.user

import unnamed.LoadState
import unnamed.withValue

internal class ErrorStateUpdate : (HomeUserProfileViewModel.UState) -> HomeUserProfileViewModel.UState {
    override fun invoke(updateState: HomeUserProfileViewModel.UState): HomeUserProfileViewModel.UState =
        updateState.copy(
            irlState = updateState.irlState.withValue(LoadState.ERROR),
        )
}
