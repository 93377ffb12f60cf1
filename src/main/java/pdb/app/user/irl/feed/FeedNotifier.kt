/*
 * Ignores the feed value and tells the adapter its whole data set changed.
 */
package pdb.app.user.irl.feed

import pdb.app.repo.irl.IRLFeed

class FeedNotifier(private val feedsAdapter: ProfileFeedAdapter) {
    suspend operator fun invoke(@Suppress("UNUSED_PARAMETER") feed: IRLFeed?) {
        feedsAdapter.notifyDataSetChanged()
    }
}
