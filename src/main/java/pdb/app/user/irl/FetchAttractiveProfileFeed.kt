/*
 * Suspending fetch that asks the repository for a refreshed first page of feeds, preferring
 * attractive profiles, and returns the first result.
 */
package pdb.app.user.irl

import pdb.app.repo.irl.IRLFeed

private class FetchAttractiveProfileFeed(private val viewModel: HomeFeedsViewModel) {

    suspend operator fun invoke(): IRLFeed? {
        val repo = viewModel.feedRepository
        val data =
            repo.getIrlFeeds(currentCursor = null, preferAttractive = true, refresh = true).data
        // This is null when result is null or empty.
        val feed = data.result?.firstOrNull()
        return feed
    }
}
