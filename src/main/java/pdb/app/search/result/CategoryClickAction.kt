/*
 * Forwards a tapped grid item to the view's category callback.
 */
package pdb.app.search.result

import pdb.app.repo.category.RecommendCategory
import unnamed.AdapterItem

class CategoryClickAction(
    private val view: SearchStarterView,
    private val item: AdapterItem,
) : () -> Unit {
    override fun invoke() {
        // The cast runs only when a callback is set, and an item that is not a RecommendCategory
        // then throws.
        view.onCategoryClick?.invoke(item as RecommendCategory)
    }
}
