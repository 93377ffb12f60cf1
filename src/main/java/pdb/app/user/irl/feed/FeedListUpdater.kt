/*
 * Submits each new feed list to the adapter, then syncs the fragment's views: an instant load
 * restores the pager page, a non-empty list reveals the action layout, and a multi-item feed
 * outside the Meet tab shows the swipe guide.
 */
package pdb.app.user.irl.feed

import android.view.View
import unnamed.Identifiable

class FeedListUpdater(
    private val feedsAdapter: ProfileFeedAdapter,
    private val fragment: HomeFeedsFragment
) : suspend (List<Identifiable>, Boolean) -> Unit {
    override suspend fun invoke(items: List<Identifiable>, isInstantLoad: Boolean) {
        feedsAdapter.submitList(items)
        if (isInstantLoad) {
            // The jump is not animated, and a null resume position from the home view model leaves
            // the pager where it is.
            HomeFeedsFragment.getHomeViewModelOf(fragment).getResumePosition()?.let { position ->
                fragment.binding.viewPager.setCurrentItem(position, false)
            }
        }
        if (items.isNotEmpty()) {
            val actionView = fragment.binding.actionLayout
            val visibility = actionView.visibility
            if (visibility != View.VISIBLE) {
                actionView.visibility = View.VISIBLE
            }
        }
        // Show swipe guide
        if (feedsAdapter.itemCount > 1 && !HomeFeedsFragment.isMeetTabSelectedOf(fragment)) {
            HomeFeedsFragment.showSwipeGuide(fragment)
        }
    }
}
