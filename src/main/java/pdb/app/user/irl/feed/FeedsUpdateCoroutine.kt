/*
 * Submits a new feed list to the adapter, then adjusts the pager position, the action bar and the
 * swipe guide.
 */
package pdb.app.user.irl.feed

import android.view.View

import unnamed.Identifiable

class FeedsUpdateCoroutine(
    private val feedsAdapter: ProfileFeedAdapter,
    private val fragment: HomeFeedsFragment,
) {
    suspend operator fun invoke(list: List<Identifiable>, isPull: Boolean) {
        feedsAdapter.submitList(list)

        // Only a pull jumps, unanimated, to the view model's pending index; a null index leaves
        // the pager alone.
        if (isPull) {
            fragment.homeViewModel.pendingPageIndex()
                ?.let { fragment.binding.viewPager.setCurrentItem(it, false) }
        }
        if (list.isNotEmpty() && fragment.binding.actionLayout.visibility != View.VISIBLE) {
            fragment.binding.actionLayout.visibility = View.VISIBLE
        }
        // The swipe guide needs at least two items to swipe between and stops once marked done.
        if ((feedsAdapter.itemCount > 1) && !fragment.isSwipeGuideDone()) {
            fragment.triggerSwipeGuide()
        }
    }
}
