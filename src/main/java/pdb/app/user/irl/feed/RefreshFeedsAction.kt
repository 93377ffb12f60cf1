/*
 * No-argument callback that asks the fragment to refresh its feeds.
 */
package pdb.app.user.irl.feed

class RefreshFeedsAction(private val fragment: HomeFeedsFragment) : () -> Unit {
    override fun invoke() = fragment.refreshFeeds()
}
