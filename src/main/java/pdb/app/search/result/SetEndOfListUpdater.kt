package pdb.app.search.result

import unnamed.SearchStarterState

object SetEndOfListUpdater : (SearchStarterState) -> SearchStarterState {
    /**
     * Shows the planets again and clears the context name in one copy.
     */
    override fun invoke(state: SearchStarterState): SearchStarterState =
        state.copy(searchContextName = null, showPlants = true)
}
