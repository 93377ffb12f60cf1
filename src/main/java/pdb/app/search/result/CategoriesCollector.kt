/*
 * Pushes a category list into the search state view, but only while the view model has no state
 * layout.
 */
package pdb.app.search.result

import unnamed.AdapterItem

class CategoriesCollector(private val fragment: SearchingResultFragment) {
    suspend fun invoke(items: List<AdapterItem>) {
        if (fragment.getViewModel().stateLayout == null) {
            fragment.getBinding().searchState.updateState(SetCategoriesUpdater(items))
        }
    }
}
