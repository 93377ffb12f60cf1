/*
 * State reducer that sets showNoIRLBlock to true when the feed's irls list is null or empty, and
 * to false otherwise.
 */
package pdb.app.user.irl

import pdb.app.repo.irl.IRLFeed

private class FeedEmptyStateUpdate(
    private val feed: IRLFeed
) : (HomeFeedsViewModel.UiState) -> HomeFeedsViewModel.UiState {

    override fun invoke(updateState: HomeFeedsViewModel.UiState): HomeFeedsViewModel.UiState {
        return updateState.copy(
            showNoIRLBlock = updateState.showNoIRLBlock.withValue(feed.irls.isNullOrEmpty())
        )
    }
}
