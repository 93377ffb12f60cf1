/*
 * Rebuilds momentsState after a moment is added from a snapshot of viewModel.moments, marked as
 * the first page and SUCCESS. The list is copied when the update runs, so later edits to moments
 * do not change this state.
 */
package pdb.app.user

import unnamed.LoadState
import unnamed.withValue

internal class SetLoadedPostsState(
    private val viewModel: HomeUserProfileViewModel,
) : (HomeUserProfileViewModel.UState) -> HomeUserProfileViewModel.UState {
    override operator fun invoke(updateState: HomeUserProfileViewModel.UState): HomeUserProfileViewModel.UState =
        updateState.copy(
            momentsState = updateState.momentsState.withValue(
                HomeUserProfileViewModel.MomentState(
                    loadedPosts = viewModel.moments.toMutableList(),
                    isFirstPage = true,
                    state = LoadState.SUCCESS,
                )
            )
        )
}
