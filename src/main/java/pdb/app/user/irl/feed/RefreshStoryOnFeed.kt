/*
 * Suspending callback that rebinds the current story whenever a feed arrives, ignoring the feed
 * value itself.
 */
package pdb.app.user.irl.feed

import pdb.app.repo.irl.IRLFeed

class RefreshStoryOnFeed(private val perf: FeedsPagerFragmentPerf) : suspend (IRLFeed?) -> Unit {
    override suspend fun invoke(feed: IRLFeed?) {
        perf.storyFeedBinder.rebindStory()
    }
}
