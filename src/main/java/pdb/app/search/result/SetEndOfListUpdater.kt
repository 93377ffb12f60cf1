package pdb.app.search.result

import unnamed.SearchStarterState

object SetEndOfListUpdater : (SearchStarterState) -> SearchStarterState {
    /**
     * Marks the list finished and clears searchText in one copy.
     */
    override fun invoke(state: SearchStarterState): SearchStarterState =
        state.copy(searchText = null, isEndOfList = true)
}
