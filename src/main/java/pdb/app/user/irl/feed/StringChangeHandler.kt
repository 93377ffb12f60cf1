/*
 * Refreshes the feeds on any string change; the value itself is ignored.
 */
package pdb.app.user.irl.feed

class StringChangeHandler(private val fragment: HomeFeedsFragment) : (String) -> Unit {
    override fun invoke(value: String) {
        fragment.refreshFeeds()
    }
}
