/*
 * Retry callback that reloads the fragment's feeds each time it runs.
 */
package pdb.app.user.irl.feed

class ReloadOnRetry(private val fragment: HomeFeedsFragment) : () -> Unit {
    override fun invoke() {
        HomeFeedsFragment.reloadFeeds(fragment)
    }
}
