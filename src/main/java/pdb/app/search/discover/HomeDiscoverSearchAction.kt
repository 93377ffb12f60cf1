/*
 * Tap handler that opens search in the given HomeDiscoverFragment.
 */
package pdb.app.search.discover

class HomeDiscoverSearchAction(
    val fragment: HomeDiscoverFragment
) : () -> Unit {
    override fun invoke() {
        fragment.openSearch()
    }
}
