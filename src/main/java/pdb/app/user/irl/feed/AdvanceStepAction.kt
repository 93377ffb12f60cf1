/*
 * Moves the feed forward a page: marks the current profile viewed, refreshes feeds, then bumps the
 * page count to choose a tip.
 */
package pdb.app.user.irl.feed

class AdvanceStepAction(private val fragment: HomeFeedsFragment) : () -> Unit {
    override fun invoke() {
        fragment.currentProfile?.let { profile ->
            fragment.homeViewModel.markViewed(profile)
        }
        fragment.refreshFeeds()
        fragment.currentPage += 1
        // Checked after the increment. For example, 0 becomes 1 and shows rewind tips, 2 becomes 3
        // and shows preference tips, and 1 becomes 2 and shows neither.
        when {
            fragment.currentPage <= 1 -> fragment.triggerRewindTips()
            fragment.currentPage >= 3 -> fragment.triggerPreferenceTips()
        }
    }
}
