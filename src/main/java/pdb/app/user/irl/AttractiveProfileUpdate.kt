/*
 * State reducer that copies the UI state with attractiveProfile set to the given feed, which may
 * be null.
 */
package pdb.app.user.irl

import pdb.app.repo.irl.IRLFeed

private class AttractiveProfileUpdate(
    private val attractiveProfileFeed: IRLFeed?
) : (HomeFeedsViewModel.UiState) -> HomeFeedsViewModel.UiState {

    /**
     * Every other state field is kept as it is by copy.
     */
    override fun invoke(updateState: HomeFeedsViewModel.UiState): HomeFeedsViewModel.UiState {
        return updateState.copy(
            attractiveProfile = updateState.attractiveProfile.withValue(attractiveProfileFeed)
        )
    }
}
