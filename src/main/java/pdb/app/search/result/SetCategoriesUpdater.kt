/*
 * Returns a copy of the starter state with its categories replaced and its other fields unchanged.
 */
package pdb.app.search.result

import unnamed.AdapterItem
import unnamed.SearchStarterState

class SetCategoriesUpdater(private val categories: List<AdapterItem>) : (SearchStarterState) -> SearchStarterState {
    override fun invoke(state: SearchStarterState): SearchStarterState =
        state.copy(categories = categories)
}
