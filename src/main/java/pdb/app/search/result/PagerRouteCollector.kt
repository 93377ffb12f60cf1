/*
 * Turns each emitted PagerRoute into a scroll of the results pager to the matching tab page, going
 * through the fragment's scrollPagerTo.
 */
package pdb.app.search.result

import kotlinx.coroutines.flow.FlowCollector
import unnamed.PagerRoute
import unnamed.BoardTab
import unnamed.UsersTab
import unnamed.ProfilesTab
import unnamed.ProfileListsTab

class PagerRouteCollector(private val fragment: SearchingResultFragment) : FlowCollector<PagerRoute> {
    override suspend fun emit(value: PagerRoute) {
        routePagerState(value)
    }

    /**
     * Pages map as profiles 1, profile lists 2, board 3 and users 4; any other route leaves the
     * pager where it is, and page 0 is never chosen here.
     */
    suspend fun routePagerState(route: PagerRoute) {
        when (route) {
            is BoardTab -> {
                fragment.scrollPagerTo(fragment.getBinding().resultsPager, 3)
            }
            is UsersTab -> {
                fragment.scrollPagerTo(fragment.getBinding().resultsPager, 4)
            }
            is ProfilesTab -> {
                fragment.scrollPagerTo(fragment.getBinding().resultsPager, 1)
            }
            is ProfileListsTab -> {
                fragment.scrollPagerTo(fragment.getBinding().resultsPager, 2)
            }
        }
    }
}
