/*
 * Ignores the emitted feed and redraws the whole adapter with notifyDataSetChanged.
 */
package pdb.app.user.irl.feed

import pdb.app.repo.irl.IRLFeed

class FeedAdapterRefresher(
    private val feedsAdapter: ProfileFeedAdapter,
) : suspend (IRLFeed?) -> Unit {
    override suspend fun invoke(feed: IRLFeed?) {
        feedsAdapter.notifyDataSetChanged()
        return
    }
}
