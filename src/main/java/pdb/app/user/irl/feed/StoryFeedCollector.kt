/*
 * Waits for the first non-empty feed from the view model and notifies the adapter once; take(1)
 * then ends the collection.
 */
package pdb.app.user.irl.feed

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.take

class StoryFeedCollector(
    private val storyAttachment: IrlFeedViewModel,
    private val feedsAdapter: ProfileFeedAdapter,
) {
    suspend operator fun invoke() {
        NonEmptyIrlFlow(storyAttachment.feedFlow)
            .take(1)
            .collectLatest(FeedNotifier(feedsAdapter)::invoke)
    }
}
