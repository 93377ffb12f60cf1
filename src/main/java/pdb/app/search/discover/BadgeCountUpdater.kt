/*
 * Writes a count into the fragment's notification badge view.
 */
package pdb.app.search.discover

class BadgeCountUpdater(private val fragment: HomeDiscoverFragment) {
    suspend operator fun invoke(count: Int) {
        fragment.bindingOf().notifyBadge.setCount(count)
    }
}
