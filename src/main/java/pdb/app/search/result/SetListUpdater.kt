/*
 * Returns a copy of the starter state with list set to the given strings.
 */
package pdb.app.search.result

import unnamed.SearchStarterState

class SetListUpdater(private val list: List<String>) : (SearchStarterState) -> SearchStarterState {
    override fun invoke(state: SearchStarterState): SearchStarterState =
        state.copy(list = list)
}
