package pdb.app.user.irl.feed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import unnamed.IrlFeedViewModel
import unnamed.l02

class StoryFeedCollectJob(
    private val storyAttachment: IrlFeedViewModel,
    private val perf: FeedsPagerFragmentPerf
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val loadState = storyAttachment.getFeedFlow()
        // collectLatest cancels a rebind still running when a newer non-empty feed arrives.
        l02.Z(IrlFilterFlow(loadState), 1).collectLatest(RefreshStoryOnFeed(perf))
    }
}
