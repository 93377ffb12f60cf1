/*
 * State transform that turns on both the plants and types sections of the search starter.
 */
package pdb.app.search.result

import unnamed.SearchStarterState

internal object EnableSearchStateUpdate : (SearchStarterState) -> SearchStarterState {
    override fun invoke(starterState: SearchStarterState): SearchStarterState = starterState.copy(showPlants = true, showTypes = true)
}
