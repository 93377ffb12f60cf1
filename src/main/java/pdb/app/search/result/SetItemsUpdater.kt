/*
 * Returns a copy of the starter state whose items are the given string list.
 */
package pdb.app.search.result

import unnamed.SearchStarterState

class SetItemsUpdater(private val items: List<String>) : (SearchStarterState) -> SearchStarterState {
    override fun invoke(state: SearchStarterState): SearchStarterState {
        return state.copy(items = items)
    }
}
