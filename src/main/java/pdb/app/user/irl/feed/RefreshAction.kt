/*
 * Marks the current profile as viewed if there is one, refreshes the feeds and advances the
 * position counter.
 */
package pdb.app.user.irl.feed

class RefreshAction(private val fragment: HomeFeedsFragment) : () -> Unit {
    override fun invoke() {
        fragment.currentProfile?.let { profile ->
            fragment.homeViewModel.markViewed(profile)
        }
        fragment.refreshFeeds()
        fragment.currentPosition++

        if (fragment.currentPosition <= 1) {
            fragment.showRewindTip()
        } else if (fragment.currentPosition >= 3) {
            fragment.showPreferenceTip()
        }
    }

}
