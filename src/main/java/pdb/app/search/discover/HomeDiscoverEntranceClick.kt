/*
 * Handles a tap on a discover search entrance by branching on its clientType. "community" logs an
 * event and opens explore. "chemistry" logs an event and shows a profile-picker sheet on the
 * fragment's parent manager. Every other type routes through the entrance's jumpLink.
 */
package pdb.app.search.discover

import pdb.app.base.router.Router
import pdb.app.repo.typology.SearchEntrance
import pdb.app.search.home.SelectProfileSheet
import unnamed.Analytics3

class HomeDiscoverEntranceClick(
    val entrance: SearchEntrance,
    val fragment: HomeDiscoverFragment,
) : () -> Unit {
    override fun invoke() {
        when (entrance.clientType) {
            "community" -> {
                Analytics3.logEvent("searchBarCommunityClick_v2")
                Router.toExplore()
            }

            "chemistry" -> {
                Analytics3.logEvent("searchBarChemistryClick_v2")
                SelectProfileSheet.newInstance("chemistry")
                    .show(fragment.parentFragmentManager, "ChemistrySelectProfile")
            }

            else -> {
                // Only "growth" and "enneagram" log an event here. Any other clientType routes
                // without logging, and a null jumpLink makes the tap do nothing.
                when (entrance.clientType) {
                    "growth" -> Analytics3.logEvent("searchBarMbtiClick_v2")
                    "enneagram" -> Analytics3.logEvent("searchBarEnneagramClick_v2")
                }
                entrance.jumpLink?.let { Router.tryRoute(it) }
            }
        }
    }
}
