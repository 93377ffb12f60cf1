/*
 * Reducer that copies the UState, setting showIrlArea from the user info and recomputing irlState
 * from the current stories value.
 */
package pdb.app.user

import pdb.app.repo.user.UserInfo
import unnamed.LoadState
import unnamed.resolve
import unnamed.withValue

internal class UpdateStateWithInfo(private val info: UserInfo?) : (HomeUserProfileViewModel.UState) -> HomeUserProfileViewModel.UState {
    override fun invoke(updateState: HomeUserProfileViewModel.UState): HomeUserProfileViewModel.UState {
        // With no stories value irlState becomes EMPTY; otherwise resolve gets SUCCESS only when
        // IRL settings are enabled. A null info gives EMPTY and showIrlArea false.
        val newIrlState = updateState.irlState.withValue(updateState.stories.value?.let {
            resolve(
                it,
                if (info?.irlSettings?.enable == true) LoadState.SUCCESS else LoadState.EMPTY
            )
        } ?: LoadState.EMPTY)
        return updateState.copy(
            showIrlArea = info?.showIRLArea == true,
            irlState = newIrlState
        )
    }
}
