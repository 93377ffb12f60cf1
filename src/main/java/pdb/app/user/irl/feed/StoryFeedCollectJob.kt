/*
 * Coroutine body that waits for the first feed with IRL entries from the view model and rebinds
 * the story once. It then completes, because take(1) ends the flow.
 */
package pdb.app.user.irl.feed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import unnamed.IrlFeedViewModel
import kotlinx.coroutines.flow.take

class StoryFeedCollectJob(
    private val storyAttachment: IrlFeedViewModel,
    private val perf: FeedsPagerFragmentPerf
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val loadState = storyAttachment.getFeedFlow()
        IrlFilterFlow(loadState).take(1).collectLatest(RefreshStoryOnFeed(perf))
    }
}
