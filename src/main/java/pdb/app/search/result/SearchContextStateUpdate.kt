/*
 * State transform that shows plants only when there is no search context; for example, a non-null
 * context gives showPlants = false.
 */
package pdb.app.search.result

import pdb.app.base.common.SearchContext
import unnamed.SearchStarterState

internal class SearchContextStateUpdate(private val searchContext: SearchContext?) : (SearchStarterState) -> SearchStarterState {
    override fun invoke(starterState: SearchStarterState): SearchStarterState = starterState.copy(showPlants = searchContext == null)
}
