/*
 * Suspends until the view model's feed flow emits a feed with entries, then refreshes the adapter
 * once and returns.
 */
package pdb.app.user.irl.feed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import pdb.app.repo.irl.IRLFeed
import unnamed.IrlFeedViewModel
import kotlinx.coroutines.flow.take

class FeedRefreshJob(
    private val storyAttachment: IrlFeedViewModel,
    private val feedsAdapter: ProfileFeedAdapter,
) {
    suspend operator fun invoke() {
        val feed: Flow<IRLFeed?> = storyAttachment.feedFlow
        // take(1) ends collection after the first non-empty feed, so later feed updates do not
        // refresh the adapter.
        val flow = NonEmptyFeedFlow(feed).take(1)
        flow.collectLatest(FeedAdapterRefresher(feedsAdapter))
        return
    }
}
