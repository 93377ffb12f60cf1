/*
 * Takes each loaded feed and hands the view model a reducer that sets showNoIRLBlock from that
 * feed.
 */
package pdb.app.user.irl

import pdb.app.repo.irl.IRLFeed

private class FeedLoadedCollector(private val viewModel: HomeFeedsViewModel) :
        (IRLFeed) -> Unit {

    override fun invoke(feed: IRLFeed) {
        viewModel.updateState(
            FeedEmptyStateUpdate(feed)
        )
    }
}
