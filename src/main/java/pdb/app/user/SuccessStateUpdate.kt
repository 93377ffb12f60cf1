/*
 * Marks irlState as SUCCESS and copies the preview's profile into irlContentBlock. Unlike
 * StoriesStateUpdate, it leaves stories unchanged.
 */
package pdb.app.user

import pdb.app.network.Result
import pdb.app.repo.irl.IRLFeedPreview
import unnamed.LoadState
import unnamed.withValue

internal class SuccessStateUpdate(
    private val result: Result<IRLFeedPreview>,
) : (HomeUserProfileViewModel.UState) -> HomeUserProfileViewModel.UState {
    override fun invoke(updateState: HomeUserProfileViewModel.UState): HomeUserProfileViewModel.UState {
        return updateState.copy(
            irlState = updateState.irlState.withValue(LoadState.SUCCESS),
            irlContentBlock = result.data.profile,
        )
    }
}
