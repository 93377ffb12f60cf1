/*
 * Collects the pager's refresh state and lets RefreshStateHandler stop the spinner; collectLatest
 * cancels an unfinished handler when a newer state arrives.
 */
package pdb.app.community

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

class FeedRefreshLoader(private val pager: AbsFeedPager, private val tab: HomeCommunityTab) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        pager.feedController.refreshState.collectLatest(RefreshStateHandler(tab))
    }
}
