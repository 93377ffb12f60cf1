/*
 * Moves a result's string list into the search state view; a null result leaves the state
 * untouched.
 */
package pdb.app.search.result

import unnamed.ResultState

class ItemsCollector(private val fragment: SearchingResultFragment) {
    suspend fun invoke(resultState: ResultState) {
        val items = resultState.result() as List<String>?
        if (items != null) {
            fragment.getBinding().searchState.updateState(SetItemsUpdater(items))
        }
    }
}
